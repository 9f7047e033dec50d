/*
 * Runs the multiple-choice quiz that follows a training video. onViewCreated reads the module list
 * from the host activity's intent as JSON, picks the module at TrainingActivity.currentPage and
 * puts its first question on screen. Tapping one of the four answers sends that button's text
 * through check to checkAnswer, which scores it, marks it green or red and shows the next question
 * 500 ms later. questionsSeen is shared by all of these and counts the questions already shown, so
 * the question being answered sits at index questionsSeen - 1. After the last answer, a full score
 * records progress and hands the host a new VideoFragment, while any lower score clears the count
 * and the score.
 */
package com.zenlerix.Fragments

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.zenlerix.Model.ChildCategoryModel
import com.zenlerix.Model.TableQuestions
import com.zenlerix.checkin.Activity.TrainingActivity
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R

/**
 * change is the callback used to swap in the next VideoFragment once the module is passed.
 */
class QuestionsFragment(private var change: VideoFragment.ChangeFragment?) : Fragment() {
    /** Used by the fragment manager when it re-creates the fragment; change then comes from the host activity. */
    constructor() : this(null)

    /**
     * Number of questions in the current module; it stays null when the intent carries no module
     * data, which makes check return early.
     */
    private var questionsLimit: Int? = null
    /**
     * Questions put on screen so far; setQuestion raises it by one, so for a 3-question module it
     * reads 1 while the first question is shown and 3 on the last.
     */
    private var questionsSeen: Int? = 0
    private var childCategoryList: ChildCategoryModel? = null
    private var questionsList: ArrayList<TableQuestions>? = arrayListOf()
    /**
     * Five points are added for each right answer and five taken for each wrong one, so a module
     * of n questions passes only at n * 5.
     */
    private var score: Int? = 0
    private var pageNumber: Int? = null
    /**
     * The four answer buttons in on-screen order; they are disabled together after an answer and
     * re-enabled by resetAnswers.
     */
    private var answerRadioButtons: ArrayList<RadioButton>? = arrayListOf()
    private lateinit var preferenceManager: PreferenceManager
    private lateinit var customProgressDialog: CustomProgressDialog
    private var authToken: String? = null
    /**
     * Holds the pending 500 ms next-question step, so onDestroyView can drop it.
     */
    private val handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_questions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws a ClassCastException if the host does not implement
        // VideoFragment.ChangeFragment; a callback passed to the constructor is kept.
        change = change ?: activity as VideoFragment.ChangeFragment
        preferenceManager = PreferenceManager(requireContext())
        customProgressDialog = CustomProgressDialog(requireContext())
        // The page index picks which module's questions are asked, and it is read only here.
        pageNumber = TrainingActivity.currentPage
        questionsSeen = 0
        score = 0
        answerRadioButtons!!.add(requireView().findViewById(R.id.rbAnswer1))
        answerRadioButtons!!.add(requireView().findViewById(R.id.rbAnswer2))
        answerRadioButtons!!.add(requireView().findViewById(R.id.rbAnswer3))
        answerRadioButtons!!.add((requireView().findViewById(R.id.rbAnswer4)))
        // Starts every button enabled, unchecked and in the neutral colours before any question is
        // shown.
        resetAnswers()

        // Without a non-empty childCategory extra no question is loaded, questionsLimit stays null
        // and taps on the answers do nothing.
        if ((requireContext() as TrainingActivity).intent.hasExtra("childCategory") && (requireContext() as TrainingActivity).intent.getStringExtra(
                "childCategory"
            ) != ""
        ) {
            childCategoryList = Gson().fromJson(
                (requireContext() as TrainingActivity).intent.getStringExtra("childCategory"),
                ChildCategoryModel::class.java
            )
            questionsLimit = childCategoryList!!.module_data[pageNumber!!].questions.size
            questionsList = childCategoryList!!.module_data[pageNumber!!].questions
            // setQuestion shows index 0 and raises questionsSeen to 1.
            setQuestion(questionsSeen!!, questionsList!![questionsSeen!!])
            resetAnswers()
        }

        // The token is parsed from the stored login JSON when one exists; otherwise it stays null.
        if (preferenceManager.loginCredentials != null) {
            authToken = Gson().fromJson(
                preferenceManager.loginCredentials,
                OtpModel::class.java
            ).token
        }
        //set score
        requireView().findViewById<TextView>(R.id.tvScore).text = "Score: $score"

        // Each answer button passes itself and its own label, so the answer is compared against
        // the text the button shows.
        requireView().findViewById<RadioButton>(R.id.rbAnswer1).setOnClickListener {
            check(
                requireView().findViewById<RadioButton>(R.id.rbAnswer1),
                requireView().findViewById<RadioButton>(R.id.rbAnswer1).text.toString()
            )
        }

        requireView().findViewById<RadioButton>(R.id.rbAnswer2).setOnClickListener {
            check(
                requireView().findViewById<RadioButton>(R.id.rbAnswer2),
                requireView().findViewById<RadioButton>(R.id.rbAnswer2).text.toString()
            )
        }

        requireView().findViewById<RadioButton>(R.id.rbAnswer3).setOnClickListener {
            check(
                requireView().findViewById<RadioButton>(R.id.rbAnswer3),
                requireView().findViewById<RadioButton>(R.id.rbAnswer3).text.toString()
            )
        }

        requireView().findViewById<RadioButton>(R.id.rbAnswer4).setOnClickListener {
            check(
                requireView().findViewById<RadioButton>(R.id.rbAnswer4),
                requireView().findViewById<RadioButton>(R.id.rbAnswer4).text.toString()
            )
        }

        requireView().findViewById<Button>(R.id.btnRestart).setOnClickListener {
            // Restart is allowed only when questionsSeen equals questionsLimit, that is, once the
            // last question has been put on screen.
            if (questionsSeen == questionsLimit) {
                restartModule()
            } else
                Toast.makeText(requireContext(), "You cant restart just yet", Toast.LENGTH_SHORT)
                    .show()
        }

    }

    private fun check(textView: TextView, text: String) {
        // questionsSeen already counts the question on screen. Without question data there is
        // nothing to check.
        if (questionsSeen!! < (questionsLimit ?: return)) {
            checkAnswer(
                textView,
                text,
                questionsList!![questionsSeen!! - 1].answer
            )
        } else {
            checkAnswer(
                textView,
                text,
                questionsList!![questionsSeen!! - 1].answer
            )
            // With 3 questions, three right answers give 15, equal to 3 * 5, so the module passes;
            // two right and one wrong give 5 and the quiz is cleared.
            if (score == null || score != (questionsLimit!! * 5)) {
                questionsSeen = 0
                score = 0
                setScore()
                Toast.makeText(context, "Try Again", Toast.LENGTH_SHORT)
                    .show()
            } else {
                // On a pass, the module id is saved under the current module name, and the shared
                // page index moves on by one before the score is stored.
                preferenceManager.saveVideoLocation(
                    TrainingActivity.moduleName,
                    childCategoryList!!.module_data[pageNumber!!].id.toString()
                )
                TrainingActivity.currentPage = TrainingActivity.currentPage + 1
                preferenceManager.saveScore(score.toString())
                // The saved score and total are read back as strings, parsed with toInt, added and
                // written back as the new total.
                preferenceManager.saveTotalScore(
                    (preferenceManager.totalScore!!.toInt() + preferenceManager.score!!.toInt()).toString()
                )
                // A new VideoFragment replaces this one through the callback, and the same
                // callback is passed on to it.
                change!!.change(VideoFragment(change, false))
            }
        }
        Log.e("current total score", preferenceManager.score!!)
    }

    private fun setQuestion(pos: Int, item: TableQuestions) {
        // A null or zero limit shows a toast instead; the counter reads pos + 1 over the limit,
        // such as 1/ 3 for the first of three.
        if (questionsLimit != null && questionsLimit != 0 && pos <= questionsLimit!!) {
            requireView().findViewById<TextView>(R.id.tvQuestionCount).text =
                (pos + 1).toString() + "/" + " " + questionsLimit!!.toString()
            requireView().findViewById<TextView>(R.id.tvQuestion).text = item.title
            requireView().findViewById<RadioButton>(R.id.rbAnswer1).text = item.choice_a
            requireView().findViewById<RadioButton>(R.id.rbAnswer2).text = item.choice_b
            requireView().findViewById<RadioButton>(R.id.rbAnswer3).text = item.choice_c
            requireView().findViewById<RadioButton>(R.id.rbAnswer4).text = item.choice_d
            // Raising the count here is what makes questionsSeen - 1 the index of the question on
            // screen.
            questionsSeen = (questionsSeen!! + 1)
        } else {
            Toast.makeText(context, "No Questions Found", Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun setScore() {
        requireView().findViewById<TextView>(R.id.tvScore).text = "Score: $score"
    }


    /**
     * Adds or takes five points, marks the tapped button green with a sound or red with a
     * vibration, then redraws the score.
     */
    fun checkAnswer(textView: TextView, text: String, correctAnswer: String) {
        if (text == correctAnswer) {
            score = score!! + 5
            textView.setBackgroundResource(R.color.seagreen)
            textView.setTextColor(resources.getColor(R.color.white))
            val mp =  MediaPlayer.create(context, R.raw.yahoo);
            mp.start()
            // The player is released when its sound ends, so each right answer frees its own
            // player.
            mp.setOnCompletionListener { mp.release() }
        } else {
            score = score!! - 5
            textView.setBackgroundResource(R.color.colorRed)
            textView.setTextColor(resources.getColor(R.color.white))
            val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            if (vibrator != null) {
                // API 26 and later take a VibrationEffect, while older versions use the duration
                // call; both buzz for 500 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            500,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    vibrator.vibrate(500)
                }
            }
        }
        setScore()
        // The answers stay disabled until resetAnswers, so each question is answered once. The
        // 500 ms delay leaves the green or red mark visible before the next question replaces
        // it; after the last question nothing more is shown.
        for (eachRadioButton in answerRadioButtons!!) eachRadioButton.isEnabled = false
        handler.postDelayed({
            // With 3 questions, questionsSeen is 2 after the second answer, so index 2 is shown
            // and the count becomes 3; after the third answer 3 < 3 fails and nothing more is
            // shown.
            if (questionsSeen!! < questionsLimit!!) {
                setQuestion(questionsSeen!!, questionsList!![questionsSeen!!])
                resetAnswers()
            }
        }, 500)

    }

    /**
     * Undoes checkAnswer's colouring and disabling; it runs after each new question is set.
     */
    private fun resetAnswers() {
        for (eachRadioButton in answerRadioButtons!!) {
            eachRadioButton.isEnabled = true
            eachRadioButton.isChecked = false
            eachRadioButton.setBackgroundResource(R.color.white)
            eachRadioButton.setTextColor(resources.getColor(R.color.colorPrimary))
        }
    }

    /**
     * Clears the count and the score and shows the first question again, so the counter returns to
     * 1 and the score to 0.
     */
    private fun restartModule() {
        questionsSeen = 0
        score = 0
        setScore()
        setQuestion(questionsSeen!!, questionsList!![questionsSeen!!])
        resetAnswers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The delayed step fills this view, so it goes with it; a new view starts the quiz again.
        handler.removeCallbacksAndMessages(null)
    }
}
