/*
 * Tab for one question: it shows a title and switches its background and text colour according to
 * whether the question has an answer.
 */
package com.dormera.lib_scoring_tool.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dormera.lib_scoring_tool.R

class QuestionTabView constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_question_tab, this)
        findView()
    }

    private lateinit var tvTitle: TextView
    private lateinit var clContainer: ConstraintLayout

    private fun findView() {
        tvTitle = findViewById(R.id.tv_title)
        clContainer = findViewById(R.id.cl_container)
    }

    fun setTitle(title: String?) {
        tvTitle.text = title ?: ""
    }

    /**
     * Answered tabs get the st_bg_score_tab background with white text, and unanswered ones get
     * st_bg_score_tab_out with black text; each call sets both, so the tab can move freely between
     * the two states.
     */
    fun setIsAnswer(isAnswer: Boolean) {
        if (isAnswer) {
            clContainer.setBackgroundResource(R.drawable.st_bg_score_tab)
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.st_white))
        } else {
            clContainer.setBackgroundResource(R.drawable.st_bg_score_tab_out)
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.st_text_black))
        }
    }

}
