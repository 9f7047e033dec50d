package com.zenlerix.checkin.Activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.zenlerix.Fragments.VideoFragment
import com.zenlerix.Model.ChildCategoryModel
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

/**
 * This Screen is showing the video according to the click of image button
 */
class TrainingActivity : AppCompatActivity(), VideoFragment.ChangeFragment {
    override fun change(fragment: Fragment) {
        loadFragment(fragment)
    }

    /**
     * These values live on the class, so they are shared by every instance and outlast the
     * activity; only onBackPressed resets currentPage.
     */
    companion object {
        var moduleName = ""
        var currentPage = 0
    }

    private var childCategoryList: ChildCategoryModel?=null
    private var preferenceManager: PreferenceManager? = null
    private var context: Context? = null
    private var viewList: ArrayList<View>? = ArrayList<View>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training)
        context = this
        preferenceManager = PreferenceManager(context!!)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_home))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar_home).setNavigationOnClickListener { this@TrainingActivity.onBackPressed() }
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        var tbTitle = findViewById<TextView>(R.id.tbTitle)
        tbTitle!!.setText("Training")



        if (intent.hasExtra("moduleName")) {
            moduleName = intent.getStringExtra("moduleName")!!
        }
        // The fragment is loaded whenever the extra is present, even when it is empty and no video
        // items are built below. A re-created screen gets its fragments back from the saved state.
        if(intent.hasExtra("childCategory") && savedInstanceState == null){
        loadFragment(VideoFragment(this, false))
    }
        // Only a non-empty JSON string is parsed; the item row and the click handlers depend on
        // childCategoryList being set here.
        if(intent.hasExtra("childCategory")&&intent.getStringExtra("childCategory")!=""){
            val gson= Gson()
            childCategoryList=gson.fromJson(intent.getStringExtra("childCategory"),ChildCategoryModel::class.java)
            val size= childCategoryList!!.module_data.size



           // A missing stored location fails on the !! calls below.
           val videoLocation= preferenceManager!!.getVideoLocation(moduleName)
            Log.e("videolocation",preferenceManager!!.getVideoLocation(moduleName)!!)

            for(video in 0 until size){
                val videoView = LayoutInflater.from(context).inflate(R.layout.video_image, findViewById<LinearLayout>(R.id.llVideos), false)
                videoView.findViewById<TextView>(R.id.tvVideoNumber).setText((video+1).toString())

                /**
                 * This block of code checking that which video will be play initially
                 */
                var moduleStatus= preferenceManager!!.getModuleStatus(moduleName)
                // A completed module shows every item as seen. Otherwise items whose id is at or
                // below the stored location are seen, and currentPage ends one past the last of
                // them. For example, ids 1,2,3 with location "2" mark items 0 and 1 as seen, leave
                // item 2 unseen, and set currentPage to 2.
                if(moduleStatus!!)
                {
                    videoView.findViewById<ImageView>(R.id.ivVideo).setImageDrawable(getDrawable(R.drawable.videogreen))

                }else{
                    // Ids and the stored location go through toInt(), so a non-numeric value
                    // throws NumberFormatException.
                    if(childCategoryList!!.module_data[video].id.toInt()==videoLocation!!.toInt()){
                        videoView.findViewById<ImageView>(R.id.ivVideo).setImageDrawable(getDrawable(R.drawable.videogreen))
                        currentPage=video+1
                    }
                    else if( childCategoryList!!.module_data[video].id.toInt()>=videoLocation.toInt())
                    {
                        videoView.findViewById<ImageView>(R.id.ivVideo).setImageDrawable(getDrawable(R.drawable.videounseen))

                    }else{
                        videoView.findViewById<ImageView>(R.id.ivVideo).setImageDrawable(getDrawable(R.drawable.videogreen))
                        currentPage=video+1
                    }

                }

                videoView.findViewById<ImageView>(R.id.ivVideo).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(p0: View?) {
                        /**
                         * This is for the clicking of fragments
                         */
                        var seqno= videoView.findViewById<TextView>(R.id.tvVideoNumber)!!.text.toString().toInt()-1
                        // seqno is zero-based and seen counts the items at or below the stored
                        // location, as onCreate marks them, so the next unseen item (seqno == seen)
                        // can still be opened. Anything further is locked until the module is complete.
                        val seen = childCategoryList!!.module_data.count { it.id.toInt() <= preferenceManager!!.getVideoLocation(moduleName)!!.toInt() }
                        if (seqno > seen) {
                            if (!preferenceManager!!.getModuleStatus(moduleName)!!
                            ) {
                                Toast.makeText(context, "Level is Locked", Toast.LENGTH_SHORT).show()
                                return
                            }
                        }

                        // From here currentPage holds the zero-based index of the chosen item, not
                        // a count of seen items.
                        currentPage = seqno
                        if (seqno > 0) {
                            /**
                             * pass the id of particular video, unless it was seen already: going
                             * back to an earlier video keeps the stored progress
                             */
                            if (seqno >= seen) preferenceManager!!.saveVideoLocation(moduleName,childCategoryList!!.module_data[seqno].id)


                            // Highlight the chosen number and reset every other number to white.
                            changeToBlue(currentPage)
                            changeToWhite(currentPage)


                            loadFragment(VideoFragment(this@TrainingActivity, true))

                        } else {
                            // The first item stores "0" instead of its id, when nothing was seen yet.
                            if (seqno >= seen) preferenceManager!!.saveVideoLocation(moduleName,"0")
                            changeToBlue(currentPage)
                            changeToWhite(currentPage)
                            loadFragment(VideoFragment(this@TrainingActivity, true))

                        }
                    }

                })
                viewList!!.add(videoView)
                findViewById<LinearLayout>(R.id.llVideos).addView(videoView)
            }




        }
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // An empty back stack means the first loaded fragment was popped, so the screen
                // closes and the total score is cleared.
                if (supportFragmentManager.getBackStackEntryCount() == 0) {
                    /**
                     * reset the score to 0, when exit from one of the module
                     */

                    preferenceManager!!.saveTotalScore("0")
                    finish()
                } else {
                    // This treats currentPage as a count and restyles item currentPage-1; a value
                    // of 0 skips it.
                    if(currentPage>0){
                        viewList!![currentPage-1].findViewById<ImageView>(R.id.ivVideo).setImageDrawable(getDrawable(R.drawable.videogreen))

                    viewList!![currentPage-1].findViewById<TextView>(R.id.tvVideoNumber).background=getDrawable(R.drawable.circle_white)
                    viewList!![currentPage-1].findViewById<TextView>(R.id.tvVideoNumber).setTextColor(resources.getColor(android.R.color.black))
                    }
                }

                // An odd entry count re-highlights the item at currentPage in blue, when there is
                // one: a screen without items, or with every item seen, has none at currentPage.
                if (supportFragmentManager.getBackStackEntryCount() % 2 == 1 && currentPage < viewList!!.size) {
                    changeToBlue(currentPage)

                }
                Log.e("back stack", "" + supportFragmentManager.backStackEntryCount)
            }
        })
    }

    private fun loadFragment(fragment: Fragment) {
        // load fragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.trainingFragment, fragment)
        // Every fragment goes on the back stack, so Back pops one video at a time before the
        // activity closes.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Only a completed module has its scores and stored video location reset, so it starts
        // again from the first video.
        if(preferenceManager!!.getModuleStatus(moduleName)!!){
        preferenceManager!!.saveScore("0")
        preferenceManager!!.saveTotalScore("0")

        preferenceManager!!.saveVideoLocation(moduleName, "0")

        preferenceManager!!.saveModuleTotalScore(moduleName,"0")}
        currentPage = 0
        finish()
    }

    /**
     * Assumes viewList holds one view per module_data item, in the same order.
     */
    private fun changeToWhite(currentPage: Int) {
        var size= childCategoryList!!.module_data.size
        for(count in 0 until size){
            if(count!=currentPage){
        viewList!![count].findViewById<TextView>(R.id.tvVideoNumber).background= getDrawable(R.drawable.circle_white)
        viewList!![count].findViewById<TextView>(R.id.tvVideoNumber).setTextColor(resources.getColor(android.R.color.black))
        }

    }}

    private fun changeToBlue(currentPage: Int) {
       // currentPage must be a valid index into viewList.
       viewList!![currentPage].findViewById<TextView>(R.id.tvVideoNumber).background= getDrawable(R.drawable.circle_blue)
        viewList!![currentPage].findViewById<TextView>(R.id.tvVideoNumber).setTextColor(resources.getColor(android.R.color.white))
    }






}
