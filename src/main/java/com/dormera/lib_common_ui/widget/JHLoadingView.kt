/*
 * A loading overlay that inflates its own layout and lets callers replace the message shown in its
 * text view at any time.
 */
package com.dormera.lib_common_ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormera.lib_common_ui.R

class JHLoadingView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private var tvContent: TextView


    init {
        inflate(context,R.layout.jh_view_loading,this)
        // Assigned in init, so the non-lateinit property is set before setContent can run.
        tvContent = findViewById(R.id.tv_content)
    }

    fun setContent(text: String){
        tvContent.text = text
    }

}
