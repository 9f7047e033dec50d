/*
 * Training screen: sets up the toolbar with a fixed title, dims the category image on older
 * Android versions, and opens CategoriesActivity when the category section is tapped. Back and
 * toolbar-up both finish the activity.
 */
package com.zenlerix.checkin.Activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.activity_game.*

class GameActivity : AppCompatActivity() {

    private lateinit var context:Context
    private lateinit var preferenceManager: PreferenceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)

        context= this
        preferenceManager= PreferenceManager(context)
        setSupportActionBar(toolbar_home)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tbTitle!!.text = "TRAINING"
        // dim the category image on API 22 and below
        if (Build.VERSION.SDK_INT <= 22)
            // Alpha 127 out of 255 lays a roughly half-transparent black over the image.
            ivCategory.setColorFilter(Color.argb(127, 0, 0, 0))
        secCategory.setOnClickListener {
            val intent = Intent(this@GameActivity, CategoriesActivity::class.java)
            startActivity(intent)
        }

        }


    // Calls finish after the default back handling, so the activity is closed.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    // Routes the toolbar up arrow through onBackPressed. Returning true marks the navigation as
    // handled.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        private const val TAG = "GameActivity"
        private const val SHOW_INTERSTITIAL_AD = true
    }
}
