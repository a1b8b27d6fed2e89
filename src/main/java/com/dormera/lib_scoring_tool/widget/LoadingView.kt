/*
 * Loading indicator that inflates its layout and lets the caller replace the message shown under
 * it.
 */
package com.dormera.lib_scoring_tool.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormera.lib_scoring_tool.R

/**
 * Function: 加载View
 */
class LoadingView constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val tvContent: TextView

    init {
        inflate(context, R.layout.view_st_loading, this)
        tvContent = findViewById(R.id.tv_content)
    }

    fun setContent(text: String) {
        tvContent.text = text
    }
}
