package com.zenlerix.Fragments

import androidx.fragment.app.Fragment

// SKELETON: filled in by the "Client interactions" work.
class ChatResponseFragment(private val type: String, private val clientId: String, private val clientPhone: String, private val isPersonalized: Boolean) : Fragment()
