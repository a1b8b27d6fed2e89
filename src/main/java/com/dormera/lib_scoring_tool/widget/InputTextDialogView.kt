/*
 * Text input body for a dialog: it wraps one EditText, returns its text trimmed, and can focus it
 * with the cursor at the end.
 */
package com.dormera.lib_scoring_tool.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.dormera.lib_scoring_tool.R

class InputTextDialogView constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val editText: EditText

    init {
        inflate(context, R.layout.dialog_st_input_text, this)
        editText = findViewById(R.id.edit_text)
    }

    fun getText(): String {
        // Leading and trailing whitespace is dropped, so input of "  42 " returns "42" and input
        // of only spaces returns "".
        return editText.text.toString().trim()
    }

    fun setText(text: String?) {
        editText.setText(text)
        // A null argument ends with empty text in the field.
        if (text == null) {
            editText.setText("")
        }
    }

    fun requestETFocus() {
        editText.run {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            // Moves the cursor after the last character so typing appends to the existing text.
            setSelection(editText.text.length)
        }
    }

}
