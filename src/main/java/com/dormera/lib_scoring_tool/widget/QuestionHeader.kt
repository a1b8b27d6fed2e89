/*
 * Question title bar that builds one line from a title and an optional description, either from
 * two strings or from an item's designData.
 */
package com.dormera.lib_scoring_tool.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.FontUtil

class QuestionHeader constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_question_header, this)
        findView()
    }

    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView

    private fun findView() {
        tvTitle = findViewById(R.id.tv_title)
        tvDesc = findViewById(R.id.tv_desc)
        // tvDesc gets the sans regular typeface here, while neither setData overload writes text
        // to it.
        tvDesc.typeface = FontUtil.getSansRegularTypeface()
    }

    fun setData(title: String?, desc: String?) {
        val title2 = title ?: ""
        if (desc.isNullOrEmpty()) {
            tvTitle.text = title2
        } else {
            // The description is appended in full-width parentheses, so title "Sleep" with desc
            // "hours" shows "Sleep（hours）"; a null title becomes "" and gives "（hours）".
            tvTitle.text = "$title2（${desc}）"
        }
    }

    fun setData(itemBean: FormItemBean) {
        // A null designData gives an empty title and no description, so the title view is cleared.
        val title2 = itemBean.designData?.nameZh ?: ""
        val desc = itemBean.designData?.desc
        if (desc.isNullOrEmpty()) {
            tvTitle.text = title2
        } else {
            tvTitle.text = "$title2（${desc}）"
        }
    }

}
