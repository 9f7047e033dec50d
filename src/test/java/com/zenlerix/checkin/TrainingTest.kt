/*
 * Robolectric tests that walk the training flow: the home and game screens, the categories list of
 * modules, and TrainingActivity, which shows numbered video tiles above a fragment container that
 * holds either a VideoFragment or a QuestionsFragment. The helpers build on one another. modules()
 * loads the list, openModule() taps a row and builds TrainingActivity from the intent that tap
 * started, and next(), answer() and cued() act on whatever fragment the container holds at that
 * moment. Progress is checked through prefs() (score, totalScore, per-module video location and
 * module status) and through the static TrainingActivity.currentPage. setUp resets that static
 * value and the backend before every test.
 */
package com.zenlerix.checkin

import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.webkit.WebView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.zenlerix.Fragments.QuestionsFragment
import com.zenlerix.Fragments.VideoFragment
import com.zenlerix.checkin.Activity.CategoriesActivity
import com.zenlerix.checkin.Activity.GameActivity
import com.zenlerix.checkin.Activity.LeaderboardActivity
import com.zenlerix.checkin.Activity.TrainingActivity
import com.zenlerix.checkin.Activity.TrainingHomeActivity
import com.zenlerix.checkin.Helper.StaticData

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer


@RunWith(RobolectricTestRunner::class)
class TrainingTest {

    @Before
    fun setUp() {
        freshBackend()
        // currentPage is static, so it outlives every activity instance; without this reset a test
        // could start on whatever page an earlier test left behind.
        TrainingActivity.currentPage = 0  // a new app process
        // Every data source reports a 1000 ms duration and a 0 ms preparation delay, so any media
        // the app plays prepares at once instead of needing each source registered with the shadow
        // player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /** The categories screen with its module rows shown. */
    private fun modules(): Pair<CategoriesActivity, RecyclerView> {
        // setup() runs the activity through create, start and resume; the rows only exist once the
        // adapter is set, which waitFor polls for before the list is used.
        val screen = Robolectric.buildActivity(CategoriesActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvCategories)
        waitFor("the modules") { list.adapter != null }
        idle(600)
        return screen to list
    }

    /** Opens module [title] from the list and returns the TrainingActivity it starts. */
    private fun openModule(title: String): TrainingActivity {
        // Only laid-out children are searched, so a title below the visible rows is not found;
        // first() throws if no row has that exact title.
        val (screen, list) = modules()
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvCategoryTitle).text == title }.performClick()
        // Building from the started intent carries its extras (moduleName, childCategory) into the
        // new activity, as the real launch would.
        return Robolectric.buildActivity(TrainingActivity::class.java, started(screen)).setup().get().also { idle(600) }
    }

    /**
     * Tiles in display order, so index 0 is the tile labelled "1".
     */
    private fun numbers(a: TrainingActivity): List<View> =
        a.findViewById<LinearLayout>(R.id.llVideos).let { ll -> (0 until ll.childCount).map { ll.getChildAt(it) } }

    /**
     * Null when the container is empty; otherwise the video or quiz fragment that the container
     * holds now.
     */
    private fun shown(a: FragmentActivity) = a.supportFragmentManager.findFragmentById(R.id.trainingFragment)

    /** Acts as the player page: reports the player ready and returns what the app cued. */
    private fun cued(a: TrainingActivity): String {
        // Depth-first search that returns the first WebView in the tree, which is the player's
        // page inside the video fragment.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val web = find(shown(a)!!.requireView())!!
        // The player starts its page once the system reports a network.
        if (shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") == null) context().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle(50)
        val bridge = shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        // The API-ready signal goes first and the player-ready signal second; the app's cue call
        // is expected only after ready, so lastLoadedUrl then holds a "javascript:cueVideo('<id>',
        // 0.0)" call.
        bridge.sendYouTubeIFrameAPIReady(); bridge.sendReady(); idle(50)
        return shadowOf(web).lastLoadedUrl
    }

    private fun answer(a: TrainingActivity, vararg choices: String) {
        for (c in choices) {
            // The view is fetched again for each choice because passing or failing the last
            // question can replace or reset the fragment.
            val q = shown(a)!!.requireView()
            listOf(R.id.rbAnswer1, R.id.rbAnswer2, R.id.rbAnswer3, R.id.rbAnswer4).map { q.findViewById<TextView>(it) }
                .first { it.text == c }.performClick()
            // Waits past the 500 ms delay before the next question or the reset appears.
            idle(600)
        }
    }

    /**
     * From a video this opens that video's questions.
     */
    private fun next(a: TrainingActivity) { shown(a)!!.requireView().findViewById<View>(R.id.tvNext).performClick(); idle(600) }

    @Test
    fun trainingHomeOpensGameAndScoreAndBackTwiceLeaves() {
        val home = Robolectric.buildActivity(TrainingHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.secGame).performClick()
        // nextStartedActivity removes the intent it returns, so each assert sees only the activity
        // its own click started.
        assertEquals(GameActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.secScore).performClick()
        assertEquals(LeaderboardActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        home.onBackPressed()
        assertEquals("Press back again to exit", lastToast())
        assertFalse(home.isFinishing)
        // 2100 ms passes, which is beyond the 2 s exit window, so the next Back counts as a first
        // press again; the Back after it falls inside the new window and finishes.
        idle(2100)
        home.onBackPressed()
        assertFalse("a back more than 2 s later only warns again", home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)

        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        game.findViewById<View>(R.id.secCategory).performClick()
        assertEquals(CategoriesActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }

    @Test
    fun categoriesListTheModulesWithTheirCounts() {
        val (_, list) = modules()
        // Three modules; the third has a count of "0", and it is the one that the next test shows
        // as empty.
        assertEquals(3, list.adapter!!.itemCount)
        val first = shownText(list.getChildAt(0))
        assertTrue(first, first.contains("Handling leads") && first.contains("Calls, follow-ups and appointments"))
        assertEquals("2", list.getChildAt(0).findViewById<TextView>(R.id.tvQuestionCount).text)
        assertEquals("0", list.getChildAt(2).findViewById<TextView>(R.id.tvQuestionCount).text)
    }

    @Test
    fun aModuleOpensItsVideosAndAnEmptyOneSaysSo() {
        val (screen, list) = modules()
        // An empty module only shows a toast, so the next started intent must come from the tap on
        // row 1.
        list.getChildAt(2).performClick()
        assertEquals("Module Empty", lastToast())
        list.getChildAt(1).performClick()
        val videos = started(screen)
        assertEquals(TrainingActivity::class.java.name, videos.component!!.className)
        assertEquals("Sharing profiles", videos.getStringExtra("moduleName"))
        assertTrue(videos.getStringExtra("childCategory")!!.contains("Finding matches"))
    }

    @Test
    fun numberedVideosPlayTheFirstAndRefuseALockedLevel() {
        val training = openModule("Handling leads")
        assertEquals(listOf("1", "2"), numbers(training).map { it.findViewById<TextView>(R.id.tvVideoNumber).text.toString() })
        assertTrue(shown(training) is VideoFragment)
        // Opening a module cues its first video straight away.
        assertEquals("javascript:cueVideo('M7lc1UVf-VE', 0.0)", cued(training))

        // Tile 2 is locked until video 1's quiz is passed.
        numbers(training)[1].findViewById<ImageView>(R.id.ivVideo).performClick()
        assertEquals("Level is Locked", lastToast())
        numbers(training)[0].findViewById<ImageView>(R.id.ivVideo).performClick()
        idle(600)
        // circle_blue marks the tile of the video now chosen.
        assertEquals(R.drawable.circle_blue, shadowOf(numbers(training)[0].findViewById<TextView>(R.id.tvVideoNumber).background).createdFromResId)
        assertEquals("javascript:cueVideo('M7lc1UVf-VE', 0.0)", cued(training))
    }

    @Test
    fun nextShowsTheVideosQuestionsAndAllRightOpensTheNextVideo() {
        val training = openModule("Handling leads")
        next(training)
        val quiz = shown(training)!!
        assertTrue(quiz is QuestionsFragment)
        val text = shownText(quiz.requireView())
        assertTrue(text, text.contains("1/ 2") && text.contains("When is a follow-up due?") && text.contains("Never"))

        // A right answer adds 5, so two right answers give 5 + 5 = 10 for both score and
        // totalScore.
        answer(training, "On its follow-up date")
        assertEquals("Score: 5", quiz.requireView().findViewById<TextView>(R.id.tvScore).text)
        assertTrue(shownText(quiz.requireView()).contains("2/ 2"))
        answer(training, "A comment")

        assertTrue(shown(training) is VideoFragment)
        assertEquals("10", prefs().score)
        assertEquals("10", prefs().totalScore)
        // "11" is the stored location after video 1 is passed;
        // revisitingASeenVideoKeepsTheProgress shows that this value opens on video 2.
        assertEquals("11", prefs().getVideoLocation("Handling leads"))
        assertEquals("javascript:cueVideo('aqz-KE-bpKQ', 0.0)", cued(training))
        assertEquals(R.drawable.videogreen, shadowOf(numbers(training)[0].findViewById<ImageView>(R.id.ivVideo).drawable).createdFromResId)
    }

    @Test
    fun oneWrongAnswerSaysTryAgainAndRestartsTheQuiz() {
        val training = openModule("Handling leads")
        next(training)
        val quiz = shown(training)!!.requireView()
        // Restart is refused until at least one question has been answered.
        quiz.findViewById<View>(R.id.btnRestart).performClick()
        assertEquals("You cant restart just yet", lastToast())
        answer(training, "Never")
        // A wrong answer subtracts 5: 0 - 5 = -5.
        assertEquals("Score: -5", quiz.findViewById<TextView>(R.id.tvScore).text)
        answer(training, "A comment")
        // One wrong answer anywhere fails the quiz even when the last answer is right: it goes
        // back to "1/ 2" at score 0 in the same fragment view, and the stored location stays "0".
        assertEquals("Try Again", lastToast())
        assertTrue(shownText(quiz).contains("1/ 2"))
        assertEquals("Score: 0", quiz.findViewById<TextView>(R.id.tvScore).text)
        assertTrue(shown(training) is QuestionsFragment)
        assertEquals("0", prefs().getVideoLocation("Handling leads"))

        // A right answer of 5 now allows Restart, which sets the score back to 0.
        answer(training, "On its follow-up date")
        quiz.findViewById<View>(R.id.btnRestart).performClick()
        assertTrue(shownText(quiz).contains("1/ 2"))
        assertEquals("Score: 0", quiz.findViewById<TextView>(R.id.tvScore).text)
    }

    @Test
    fun passingTheLastVideoCompletesTheModule() {
        val training = openModule("Handling leads")
        next(training)
        answer(training, "On its follow-up date", "A comment")
        next(training)
        // Video 2 has three questions; passing them completes the module.
        answer(training, "A date", "Very interested", "That centre")

        assertTrue(training.isFinishing)
        assertTrue(prefs().getModuleStatus("Handling leads")!!)
        assertEquals("0", prefs().getVideoLocation("Handling leads"))
        // On completion the location and totalScore go back to "0" and the page goes back to 0, so
        // a later visit starts fresh.
        assertEquals("0", prefs().totalScore)
        assertEquals(0, TrainingActivity.currentPage)

        // A completed module shows every video as seen and opens any of them.
        val again = openModule("Handling leads")
        assertTrue(numbers(again).all { shadowOf(it.findViewById<ImageView>(R.id.ivVideo).drawable).createdFromResId == R.drawable.videogreen })
        numbers(again)[1].findViewById<ImageView>(R.id.ivVideo).performClick()
        idle(600)
        assertEquals("javascript:cueVideo('aqz-KE-bpKQ', 0.0)", cued(again))
    }

    @Test
    fun backFromACompletedModuleResetsItsScores() {
        // Marking the module done before the run tests the reset that Back performs on a completed
        // module.
        prefs().saveModuleStatus("Handling leads", true)
        val training = openModule("Handling leads")
        next(training)
        answer(training, "On its follow-up date", "A comment")
        assertEquals(listOf("10", "10", "11"), listOf(prefs().score, prefs().totalScore, prefs().getVideoLocation("Handling leads")))

        training.onBackPressed()
        assertTrue(training.isFinishing)
        // Back clears the score, totalScore and location that passing video 1 had stored.
        assertEquals(listOf("0", "0", "0"), listOf(prefs().score, prefs().totalScore, prefs().getVideoLocation("Handling leads")))
        assertEquals(0, TrainingActivity.currentPage)
    }

    @Test
    fun aScreenWithoutVideosOpensAndIgnoresAnAnswer() {
        // An empty childCategory gives a screen with no videos and no questions.
        val empty = Intent(context(), TrainingActivity::class.java).putExtra("moduleName", "Handling leads").putExtra("childCategory", "")
        val training = Robolectric.buildActivity(TrainingActivity::class.java, empty).setup().get()
        assertTrue(shown(training) is VideoFragment)
        next(training)
        val quiz = shown(training)!!.requireView()
        // With no question loaded, an answer tap must change nothing and must not throw.
        quiz.findViewById<View>(R.id.rbAnswer1).performClick()
        idle(600)
        assertEquals("Score: 0", quiz.findViewById<TextView>(R.id.tvScore).text)
    }

    /** A finger's tap, which a disabled view ignores (performClick does not). */
    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        // DOWN and UP share one time t, so this is an instant press at (1, 1) that goes through
        // touch dispatch rather than straight to the click listener.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1f, 1f, 0))
        idle()
    }

    @Test
    fun anAnswerCountsOnceAndLeavingBeforeTheNextQuestionIsSafe() {
        val training = openModule("Handling leads")
        next(training)
        val quiz = shown(training)!!.requireView()
        // Both taps land before the 500 ms move to the next question, so if both counted the score
        // would read 10; "Score: 5" and "2/ 2" show that only one counted.
        tap(quiz.findViewById(R.id.rbAnswer1)); tap(quiz.findViewById(R.id.rbAnswer1))
        idle(600)
        assertEquals("Score: 5", quiz.findViewById<TextView>(R.id.tvScore).text)
        assertTrue(shownText(quiz).contains("2/ 2"))

        // A wrong last answer shows the first question again after 500 ms; Back comes first.
        quiz.findViewById<View>(R.id.rbAnswer1).performClick()
        assertEquals("Try Again", lastToast())
        // Back is pressed while the delayed reset is still pending; idle(600) then lets that reset
        // run against an activity that is finishing.
        training.onBackPressed()
        idle(600)
        assertTrue(training.isFinishing)
    }

    @Test
    fun anOfflineTapOnAModuleClosesTheLoader() {
        val (_, list) = modules()
        goOffline()
        list.getChildAt(0).performClick()
        assertEquals(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, lastToast())
        // getLatestDialog is the loader that the tap opened; after the connectivity error it must
        // be dismissed, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theVideoAndTheQuizSurviveARotation() {
        val (screen, list) = modules()
        list.getChildAt(0).performClick()
        // The controller is kept because recreate() replaces the activity with saved state, so
        // get() must be called again after each rotation.
        val videos = Robolectric.buildActivity(TrainingActivity::class.java, started(screen)).setup()
        idle(600)
        videos.recreate(); idle(600)
        assertEquals("javascript:cueVideo('M7lc1UVf-VE', 0.0)", cued(videos.get()))
        next(videos.get())
        videos.recreate(); idle(600)
        // The quiz survives the rotation at question 1 rather than falling back to the video.
        assertTrue(shownText(shown(videos.get())!!.requireView()).contains("1/ 2"))
        answer(videos.get(), "On its follow-up date", "A comment")
        assertEquals("javascript:cueVideo('aqz-KE-bpKQ', 0.0)", cued(videos.get()))
    }

    @Test
    fun revisitingASeenVideoKeepsTheProgress() {
        // Seeding "11" stands for video 1 already passed.
        prefs().saveVideoLocation("Handling leads", "11")
        val training = openModule("Handling leads")
        assertEquals("javascript:cueVideo('aqz-KE-bpKQ', 0.0)", cued(training))
        numbers(training)[0].findViewById<ImageView>(R.id.ivVideo).performClick()
        idle(600)
        // Watching the earlier video again leaves the stored progress as it was.
        assertEquals("11", prefs().getVideoLocation("Handling leads"))
        numbers(training)[1].findViewById<ImageView>(R.id.ivVideo).performClick()
        idle(600)
        // The tile of a video already reached is open, not locked.
        assertNotEquals("Level is Locked", lastToast())
        assertEquals("javascript:cueVideo('aqz-KE-bpKQ', 0.0)", cued(training))
    }
}
