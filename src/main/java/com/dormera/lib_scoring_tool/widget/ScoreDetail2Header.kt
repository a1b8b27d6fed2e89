/*
 * A fixed header view that only inflates its layout into this ConstraintLayout. It holds no state
 * and has no setters.
 */
package com.dormera.lib_scoring_tool.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormera.lib_scoring_tool.R

class ScoreDetail2Header(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_score_detail_2_header, this)
    }
}
