/*
 * A RecyclerView whose left and right fading-edge strengths are the RecyclerView defaults, logged
 * through LogUtils.d each time they are queried.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils

class HorizontalFadingEdgeRecycleView: RecyclerView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Returns super's value unchanged; only the debug log is added.
     */
    override fun getRightFadingEdgeStrength(): Float {
        var value = super.getRightFadingEdgeStrength()
        LogUtils.d("rightFadingEdgeStrength:$value")
        return value
    }

    override fun getLeftFadingEdgeStrength(): Float {
        var value = super.getLeftFadingEdgeStrength()
        LogUtils.d("leftFadingEdgeStrength:$value")
        return value
    }
}
