/*
 * Lists the call recordings on the device for one phone number and plays one at a time. onCreate
 * walks external storage and keeps audio files whose name's digits contain the number's last ten
 * digits, newest first, in recordings. show rebuilds the row labels from each entry's isPlaying
 * flag. play and stop share the single player and those flags, and stop always clears every flag,
 * so at most one row shows as playing.
 */
package com.zenlerix.checkin.Activity

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.zenlerix.Model.Recording
import com.zenlerix.checkin.R

import java.io.File

import org.jetbrains.anko.toast

/**
 * The call recordings kept on the device for the number given as "numb": audio files under external
 * storage whose name carries that number. A tap plays one; a second tap stops it.
 */
class RecordingActivity : AppCompatActivity() {
    /**
     * Kept in the same order as the adapter's rows, so a tapped position indexes straight into it.
     * Filled once, in onCreate.
     */
    private val recordings = ArrayList<Recording>()
    /**
     * The one active player, or null when nothing is playing.
     */
    private var player: MediaPlayer? = null
    private var adapter: ArrayAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recording)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_home))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar_home).setNavigationOnClickListener { onBackPressed() }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tbTitle).text = "Recordings"

        // Recorders write the number in many forms (+91 98290-11005 …): its last ten digits are matched.
        val number = intent.getStringExtra("numb").orEmpty().filter { it.isDigit() }.takeLast(10)
        // An extra with no digits gives an empty number, and then no files are searched. This
        // matters because contains("") is true for every name, so every audio file would match.
        if (number.isNotEmpty()) {
            val files = ArrayList<File>()
            // With maxDepth(4) the walk reaches children of the storage root and three folder
            // levels below them. For example, a/b/c/x.mp3 is visited, but a file one level deeper
            // is not.
            val walk = Environment.getExternalStorageDirectory().walkTopDown().maxDepth(4)
            for (file in walk) {
                // The extension is lowercased before the check, so REC.MP3 matches "mp3" in AUDIO.
                if (file.isFile && file.extension.lowercase() in AUDIO) {
                    // Separators are dropped before matching. For example, call_+91
                    // 98290-11005_2.m4a gives 9198290110052, which contains 9829011005.
                    val digits = file.name.filter { it.isDigit() }
                    if (digits.contains(number)) {
                        files.add(file)
                    }
                }
            }
            // Newest first, by file modification time.
            files.sortByDescending { it.lastModified() }
            for (file in files) {
                // Each entry starts with isPlaying false. Its uri string is parsed back into a Uri
                // in play.
                recordings.add(Recording(Uri.fromFile(file).toString(), file.name, false))
            }
        }
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        val list = findViewById<ListView>(R.id.lvRecordings)
        list.adapter = adapter
        // Shown instead of the list when no file matched, including when the extra had no digits.
        list.emptyView = findViewById(R.id.tvNoRecordings)
        list.setOnItemClickListener { _, _, position, _ -> play(position) }
        show()
    }

    /**
     * Clears and refills the adapter so each label follows the current flags: ■ for the recording
     * playing, ▶ for the rest. It must be called after every change to those flags.
     */
    private fun show() {
        adapter!!.clear()
        val names = ArrayList<String>()
        for (recording in recordings) {
            if (recording.isPlaying) {
                names.add("■ " + recording.fileName)
            } else {
                names.add("▶ " + recording.fileName)
            }
        }
        adapter!!.addAll(names)
    }

    /**
     * wasPlaying is read before stop clears all flags. Tapping the playing row therefore only
     * stops it, and tapping any other row stops the current one and starts that one. prepare runs
     * synchronously before start. If setting the source or preparing throws, player stays null,
     * the flag stays false and a toast is shown.
     */
    private fun play(position: Int) {
        val recording = recordings[position]
        val wasPlaying = recording.isPlaying
        stop()
        if (!wasPlaying) {
            try {
                player = MediaPlayer().apply {
                    setDataSource(this@RecordingActivity, Uri.parse(recording.uri))
                    // At natural end the player is released and every label goes back to ▶.
                    setOnCompletionListener { stop(); show() }
                    prepare()
                    start()
                }
                recording.isPlaying = true
            } catch (e: Exception) {
                e.printStackTrace()
                toast("This recording can't be played")
            }
        }
        show()
    }

    /**
     * Releases any player and marks every recording as not playing. play calls it before starting
     * another recording, and onDestroy calls it too.
     */
    private fun stop() {
        player?.release()
        player = null
        recordings.forEach { it.isPlaying = false }
    }

    /**
     * Stops playback when the screen is destroyed, so audio does not continue without it.
     */
    override fun onDestroy() {
        stop()
        super.onDestroy()
    }

    companion object {
        /**
         * Compared against each file's extension after lowercasing.
         */
        private val AUDIO = setOf("mp3", "m4a", "amr", "wav", "aac", "3gp", "ogg", "opus")
    }
}
