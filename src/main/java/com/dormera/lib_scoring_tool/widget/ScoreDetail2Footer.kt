/*
 * A footer view that inflates its layout and shows a total score next to a maximum score.
 * setTotalScore passes both in as ready-made strings.
 */
package com.dormera.lib_scoring_tool.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormera.lib_scoring_tool.R

class ScoreDetail2Footer(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private lateinit var tvScore: TextView
    private lateinit var tvMaxScore: TextView

    init {
        inflate(context, R.layout.view_score_detail_2_footer, this)
        findView()
    }

    private fun findView() {
        tvScore = findViewById(R.id.tv_score)
        tvMaxScore = findViewById(R.id.tv_max_score)
    }

    /**
     * 设置分数
     */
    fun setTotalScore(totalScore: String, maxScore: String) {
        // Both strings are shown exactly as given. Nothing here parses them or compares the total
        // with the maximum.
        tvScore.text = totalScore
        tvMaxScore.text = maxScore
    }
}
