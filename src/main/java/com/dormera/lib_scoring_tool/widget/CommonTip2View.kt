/*
 * Tip card that inflates a layout holding a title, a content text and one button into itself, and
 * exposes setters that write straight into those three text views.
 */
package com.dormera.lib_scoring_tool.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormera.lib_scoring_tool.R

class CommonTip2View constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val tvContent: TextView
    private val tvTitle: TextView
    private val tvKnown: TextView

    init {
        inflate(context, R.layout.view_st_common_tip_2, this)
        tvContent = findViewById(R.id.tv_content)
        tvTitle = findViewById(R.id.tv_title)
        tvKnown = findViewById(R.id.tv_known)
        // The listener reads the field at tap time, so a callback set or replaced after
        // construction still runs, and a tap with no callback set does nothing.
        tvKnown.setOnClickListener { mKnownClickListener?.invoke() }
    }

    fun setContent(text: String) {
        tvContent.text = text
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setBtnText(text: String) {
        tvKnown.text = text
    }

    private var mKnownClickListener: (() -> Unit)? = null

    fun setKnownClickListener(knownClickListener: (() -> Unit)?) {
        mKnownClickListener = knownClickListener
    }
}
