/*
 * Shows the training home screen, with a toolbar titled "Training" and two tappable sections that
 * open the game screen and the leaderboard screen. Leaving takes two back presses within two
 * seconds: the first sets a flag and shows a toast, and a delayed handler clears the flag again.
 * The toolbar's up arrow goes through the same back handling.
 */
package com.zenlerix.checkin.Activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

class TrainingHomeActivity : AppCompatActivity() {
    private var preferenceManager: PreferenceManager? = null
    private var context: Context? = null
    private var dialog: Dialog? = null
    private var dialogbtnLogout: Button? = null
    private var dialogivClose: ImageView? = null
    /**
     * Set by the first back press and cleared by the delayed runnable 2000 ms later; while it is
     * true, the next back press leaves the screen.
     */
    private var doubleBackToExitPressedOnce: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_home)

        context = this
        preferenceManager = PreferenceManager(context!!)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_home))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        var tbTitle = findViewById<TextView>(R.id.tbTitle)
        tbTitle!!.setText("Training")
        findViewById<ConstraintLayout>(R.id.secGame)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@TrainingHomeActivity, GameActivity::class.java)
                startActivity(intent)


            }
        })

        findViewById<ConstraintLayout>(R.id.secScore)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@TrainingHomeActivity, LeaderboardActivity::class.java)
                startActivity(intent)

            }
        })

    }
    /**
     * Example: a back press at 0 s only shows the toast; another at 1.5 s exits; one at 2.5 s
     * finds the flag reset, so it shows the toast again.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }

        this.doubleBackToExitPressedOnce = true

        Toast.makeText(this, R.string.press_back, Toast.LENGTH_SHORT).show()
        Handler().postDelayed(object : Runnable {
            override fun run() {
                doubleBackToExitPressedOnce = false
            }
        }, 2000)
    }
    /**
     * Returning true marks up navigation as handled, so the two-press rule also applies to the
     * toolbar arrow.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {

        private val TAG = "HomeActivity"

        private val SHOW_BANNER_AD = true

        private val GOOGLE_SIGNIN_CODE = 34

    }
}
