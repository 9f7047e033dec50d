/*
 * Single-choice dialog that closes when an item is picked and writes the pick into the shared
 * casteText holder if it is one of the fragment's allCaste entries.
 */
package com.soltaNix.fragment

import android.app.Activity
import android.content.Context

import com.zenlerix.Helper.SingleSelectDialog

import java.util.ArrayList

import kotlin.jvm.internal.Ref

class CasteSelectDialog(private val fragment: AddClientFamilyFragment, private val casteText: Ref.ObjectRef<String>, context: Context, activity: Activity, s: String, list: ArrayList<String>
) : SingleSelectDialog(context, activity, s, list) {

    override fun sendData(data: String?) {
        dismiss()
        // A pick that matches no entry leaves casteText unchanged.
        for (s in fragment.allCaste!!) {
            if (data == s)
                casteText.element = s
        }
    }
}
