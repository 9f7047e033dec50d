package com.zenlerix.checkin.Activity

import androidx.appcompat.app.AppCompatActivity

// SKELETON: filled in by the "Client interactions" work.
class RecordingActivity : AppCompatActivity()
