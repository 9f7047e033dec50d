/*
 * Shows a three-page intro carousel on first launch and then hands off to LoginActivity. If the
 * intro was already seen, it forwards to the login screen straight away. Otherwise, a page-change
 * listener relabels the next button and hides skip on the last page. The adapter inflates each
 * page and sizes its image to 70% of the display height. The next and skip handlers, and a tap of
 * next on the last page, call launchMain, which records the intro as seen and opens the login
 * screen.
 */
package com.zenlerix.checkin.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

class MainScreen : AppCompatActivity() {

    /**
     * Nullable but assigned in onCreate before any use, which is why the rest of the class uses
     * !!.
     */
    private var vp: ViewPager? = null
    private lateinit var myVpAdapter: MyViewPagerAdapter
    private lateinit var screens: IntArray
    private lateinit var preferenceManager: PreferenceManager
    /**
     * Computed at the end of onCreate; pages are inflated during layout, after onCreate, so
     * instantiateItem can read it with !!.
     */
    var screenHeight: Double? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_screen)

        vp = findViewById(R.id.view_pager)
        screens = intArrayOf(
            R.layout.intro_screen1,
            R.layout.intro_screen2,
            R.layout.intro_screen3
        )
        myVpAdapter = MyViewPagerAdapter()
        vp!!.adapter = myVpAdapter
        preferenceManager = PreferenceManager(this)
        vp!!.addOnPageChangeListener(viewPagerPageChangeListener)
        // finish does not return from onCreate, so the tab and metrics setup below still runs for
        // a closing activity.
        if (!preferenceManager.FirstLaunch()) {
            launchMain()
            finish()
        }
        val tabLayout = findViewById<TabLayout>(R.id.tabDots)
        tabLayout.setupWithViewPager(vp, true)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // For a 2000-pixel-tall display this gives 1400.0, the height each page image is given.
        screenHeight = (metrics.heightPixels * 0.7)
    }

    /**
     * The View parameter is unused; for three screens, a tap on index 2 gives item 3, which is not
     * below 3, so the login screen opens.
     */
    fun next(v: View) {
        val item: Int = getItem(+1)
        if (item < screens.size) {
            vp!!.currentItem = item
        } else {
            launchMain()
        }
    }

    fun skip(view: View) {
        launchMain()
    }

    private val viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            // Only the last index, 2 with three screens, switches the button to "Login" and hides
            // skip.
            if (position == screens.size - 1) {
                val nextbtn = findViewById<Button>(R.id.next)
                nextbtn.text = "Login"
                val skip = findViewById<Button>(R.id.skip)
                skip.visibility = View.GONE
            } else {
                val nextbtn = findViewById<Button>(R.id.next)
                // Only the label is reset here; skip keeps whatever visibility it already has.
                nextbtn.text = "Next"
            }
        }

        override fun onPageScrolled(pos: Int, arg1: Float, arg2: Int) {}
        override fun onPageScrollStateChanged(arg0: Int) {}
    }

    /**
     * Returns the current page index plus the given offset; it does not clamp to the page count.
     */
    private fun getItem(i: Int): Int {
        return vp!!.currentItem + i
    }

    /**
     * marks the intro as seen and opens the login screen
     */
    private fun launchMain() {
        // Clearing the first-launch flag before leaving makes the next start take the early branch
        // in onCreate.
        preferenceManager.setFirstTimeLaunch(false)
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    inner class MyViewPagerAdapter : PagerAdapter() {
        private lateinit var inflater: LayoutInflater
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            try {
                // The inflater is fetched again for every page; the field keeps only the latest
                // one.
                inflater =
                    getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                    ) as LayoutInflater
                val view =
                    inflater.inflate(screens[position], container, false)
                val imageView = view.findViewById<ImageView>(R.id.imageView)
                // The layout params object is changed in place before the view is added, so the
                // new height applies from the first layout.
                val params = imageView.layoutParams
                params.height = screenHeight!!.toInt()
                container.addView(view)
                return view
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            // On failure, a non-View value is returned, which isViewFromObject will not match to
            // any page view.
            return ""
        }

        override fun getCount(): Int {
            return screens.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Pages are keyed by the view itself, since instantiateItem returns the inflated view.
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            container.removeView(view)
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, finishAffinity also closes the activities below this
        // one that share its affinity.
        finishAffinity()
    }
}
