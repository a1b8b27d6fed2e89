/*
 * Lays out children left to right and wraps to a new row when the next child would pass the
 * content width. One arrange pass serves both steps. Measuring uses only the total size it
 * returns, while layout uses its callback to place each child. Rows at or past mMaxRows are laid
 * out at zero size and add no width or height.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * 流式布局：子 View 依次排列，一行放不下时换行，最多 maxRows 行（多出的不显示）
 */
class FlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private var mMaxRows = Int.MAX_VALUE

    fun setMaxRows(maxRows: Int) {
        mMaxRows = maxRows
        requestLayout()
    }

    /**
     * 按行排列子 View，回调每个子 View 的位置（行号从 0 开始），返回总宽和总高
     */
    private fun arrange(maxWidth: Int, place: (index: Int, row: Int, x: Int, y: Int) -> Unit): Pair<Int, Int> {
        var x = 0
        var y = 0
        var row = 0
        var rowHeight = 0
        var width = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The x > 0 check keeps a child wider than the row on its own row instead of wrapping
            // it endlessly. For example, with a width of 100 and children of 60 and 50, 60 + 50
            // exceeds 100, so the second child starts row 1 at y equal to the first row's height.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                row++
                y += rowHeight
                x = 0
                rowHeight = 0
            }
            place(i, row, x, y)
            // Hidden rows still wrap and advance row, but they leave width and rowHeight
            // unchanged.
            if (row < mMaxRows) {
                x += child.measuredWidth
                width = maxOf(width, x)
                rowHeight = maxOf(rowHeight, child.measuredHeight)
            }
        }
        // When the last row is hidden, y already stops at that row's top, so its height is not
        // counted.
        return Pair(width, if (row < mMaxRows) y + rowHeight else y)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // An unspecified width sets no wrap limit, so every child stays on row 0.
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val (width, height) = arrange(maxWidth) { _, _, _, _ -> }
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        arrange(r - l - paddingLeft - paddingRight) { i, row, x, y ->
            val child = getChildAt(i)
            if (row < mMaxRows) {
                val left = paddingLeft + x
                val top = paddingTop + y
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            } else {
                child.layout(0, 0, 0, 0)
            }
        }
    }
}
