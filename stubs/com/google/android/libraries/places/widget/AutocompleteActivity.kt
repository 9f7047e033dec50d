// Stand-in for the Places SDK's AutocompleteActivity (com.google.android.libraries.places): its
// service is another company's server, so there is no lookup. The user types a place; OK returns
// it as the place's name and address (the fields asked for), an empty entry cancels.
package com.google.android.libraries.places.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.libraries.places.api.model.Place

class AutocompleteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fields = intent.getStringArrayExtra(Autocomplete.EXTRA_FIELDS).orEmpty()
        val entry = EditText(this).apply { hint = "Search a place" }
        val ok = Button(this).apply { text = "OK" }
        ok.setOnClickListener {
            val text = entry.text.toString().trim()
            if (text.isEmpty()) setResult(RESULT_CANCELED)
            else setResult(RESULT_OK, Intent().apply {
                if (Place.Field.NAME.name in fields) putExtra(Autocomplete.EXTRA_NAME, text)
                if (Place.Field.ADDRESS.name in fields) putExtra(Autocomplete.EXTRA_ADDRESS, text)
            })
            finish()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            addView(entry)
            addView(ok)
        })
    }

    companion object {
        const val RESULT_ERROR = RESULT_FIRST_USER + 1
    }
}
