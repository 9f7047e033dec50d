/*
 * Shows one training video of a module inside TrainingActivity and picks which one from the module
 * JSON passed in the activity's intent. Unless clickStatus is set, it resumes with the video after
 * the one whose id was last saved for the module; otherwise it uses the index in the shared
 * TrainingActivity.currentPage. When no video is left, it resets the saved scores and location,
 * marks the module done and finishes the activity. The chosen video is cued once the YouTube
 * player is ready, and the Next button moves on to a QuestionsFragment through the ChangeFragment
 * callback.
 */
package com.zenlerix.Fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.zenlerix.Model.ChildCategoryModel
import com.zenlerix.checkin.Activity.TrainingActivity
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

class VideoFragment(private var change: ChangeFragment?, private var clickStatus: Boolean) : Fragment() {
    /**
     * Used by the fragment manager when it re-creates the fragment: clickStatus comes back from the
     * arguments and change from the host activity.
     */
    constructor() : this(null, false)

    init {
        // Copying clickStatus into the arguments lets onViewCreated read it back from there, so
        // the value survives when the fragment manager re-creates the fragment.
        arguments = Bundle().apply { putBoolean("clickStatus", clickStatus) }
    }

    /**
     * Index into module_data of the video to show, mirrored to and from
     * TrainingActivity.currentPage.
     */
    private var pageNumber: Int? = null
    private var customProgressDialog: CustomProgressDialog? = null
    private var preferenceManager: PreferenceManager? = null
    private var childCategoryList: ChildCategoryModel? =
        null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After re-creation change is null, so the host activity is cast to ChangeFragment; a host
        // that does not implement it makes this cast throw.
        change = change ?: activity as ChangeFragment
        clickStatus = requireArguments().getBoolean("clickStatus")
        preferenceManager = PreferenceManager(context!!)
        Log.e("total score",preferenceManager!!.totalScore.toString())
        customProgressDialog = CustomProgressDialog(context!!)
        pageNumber = TrainingActivity.currentPage
        Log.e("current page", pageNumber.toString())
        // With no childCategory extra, or an empty one, no video is chosen and only the Next
        // button is wired.
        if ((context as TrainingActivity).intent.hasExtra("childCategory") && (context as TrainingActivity).intent.getStringExtra(
                "childCategory"
            ) != ""
        ) {
            val gson = Gson()
            childCategoryList = gson.fromJson(
                (context as TrainingActivity).intent.getStringExtra("childCategory"),
                ChildCategoryModel::class.java
            )
            // Resume applies only when a saved location other than "0" exists and clickStatus is
            // false; the saved value is a video id, not an index.
            if (preferenceManager!!.getVideoLocation(TrainingActivity.moduleName) != null && preferenceManager!!.getVideoLocation(
                    TrainingActivity.moduleName
                ) != "0" && !clickStatus) {
                if(pageNumber!! < childCategoryList!!.module_data.size){
                    // resume with the video after the last watched one
                    val videoId:Int = preferenceManager!!.getVideoLocation(TrainingActivity.moduleName)!!.toInt()
                    // Moves to the video after the matching id: with 5 videos and a match at
                    // position 2, page 3 is cued; a match at position 4 gives page 5, equal to the
                    // size, so the module counts as finished. If no id matches, nothing is cued
                    // and currentPage stays as it was.
                    for ((position,video) in childCategoryList!!.module_data.withIndex()){
                        if (video.id.toInt() == videoId){
                            TrainingActivity.currentPage = position+1
                            pageNumber = position+1
                            if(pageNumber!! < childCategoryList!!.module_data.size) {
                                set_player(childCategoryList!!.module_data[pageNumber!!])
                            }
                            else{
                                // Completion reset: page and saved scores go back to "0", the
                                // module is marked done and the activity closes.
                                TrainingActivity.currentPage = 0
                                preferenceManager!!.saveScore("0")
                                preferenceManager!!.saveTotalScore("0")
                                preferenceManager!!.saveVideoLocation(TrainingActivity.moduleName, "0")
                                preferenceManager!!.saveModuleTotalScore(TrainingActivity.moduleName, "0")
                                preferenceManager!!.saveModuleStatus(TrainingActivity.moduleName, true)
                                (context as TrainingActivity).finish()
                            }
                        }
                    }
                }
                else{

                    // Same completion reset, reached when the shared page already points at or
                    // past the end of the list.
                    TrainingActivity.currentPage = 0
                    preferenceManager!!.saveScore("0")
                    preferenceManager!!.saveTotalScore("0")
                    preferenceManager!!.saveVideoLocation(TrainingActivity.moduleName, "0")
                    preferenceManager!!.saveModuleTotalScore(TrainingActivity.moduleName, "0")
                    preferenceManager!!.saveModuleStatus(TrainingActivity.moduleName, true)
                    (context as TrainingActivity).finish()
                }
            }
            else if(childCategoryList!!.module_data.size != 0 && pageNumber!! < childCategoryList!!.module_data.size){
                // currentPage equals pageNumber here, so this is the video at the current index.
                set_player(childCategoryList!!.module_data[TrainingActivity.currentPage])
            }
            else{

                // Same completion reset, reached for an empty module_data or a page past its end.
                TrainingActivity.currentPage = 0
                preferenceManager!!.saveScore("0")
                preferenceManager!!.saveTotalScore("0")
                preferenceManager!!.saveVideoLocation(TrainingActivity.moduleName, "0")
                preferenceManager!!.saveModuleTotalScore(TrainingActivity.moduleName, "0")
                preferenceManager!!.saveModuleStatus(TrainingActivity.moduleName, true)
                (context as TrainingActivity).finish()
            }

        }
        requireView().findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // The callback is passed on so QuestionsFragment can switch fragments in turn.
            change!!.change(QuestionsFragment(change))
        }
    }
    private fun set_player(
        childCategory: com.zenlerix.Model.TableChildCategory
    ) {
        requireView().findViewById<com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView>(
            R.id.vvTraining
        ).addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // cueVideo prepares the video at second 0 without starting playback, so the user
                // starts it.
                youTubePlayer.cueVideo(childCategory.video_link, 0f)
            }
        })
    }

    /**
     * Implemented by the host to replace the fragment shown on screen.
     */
    interface ChangeFragment {
        fun change(fragment: Fragment)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the player when the view goes away frees its resources.
        requireView().findViewById<com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView>(
            R.id.vvTraining
        ).release()
    }
}
