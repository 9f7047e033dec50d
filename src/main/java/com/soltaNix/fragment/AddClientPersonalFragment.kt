package com.soltaNix.fragment

import androidx.fragment.app.Fragment

// SKELETON: filled in by the "Customer sign-up" work.
class AddClientPersonalFragment : Fragment()
