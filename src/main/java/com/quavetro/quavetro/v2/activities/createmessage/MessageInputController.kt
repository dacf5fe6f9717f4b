// The text typed over the photo on the create-message screen: shows the field with the keyboard, and
// gives MessageGenerator the text to draw and send.
package com.quavetro.quavetro.v2.activities.createmessage

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class MessageInputController(val textView: EditText) {

    // Trimmed, with the banned words masked
    val trimmedText: String
        get() = WordMasker.maskBannedWords(textView.text.toString())

    fun show() {
        textView.visibility = View.VISIBLE
        textView.requestFocus()
        (textView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT)
    }
}
