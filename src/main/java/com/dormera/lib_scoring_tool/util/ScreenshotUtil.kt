package com.dormera.lib_scoring_tool.util

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.widget.NestedScrollView

object ScreenshotUtil {

    /** Draws the whole content of the scroll view, not only its visible part, into a bitmap. */
    fun shotScrollView(scrollView: NestedScrollView): Bitmap? {
        val height = (0 until scrollView.childCount).sumOf { scrollView.getChildAt(it).height }
        if (scrollView.width == 0 || height == 0) return null
        val bitmap = Bitmap.createBitmap(scrollView.width, height, Bitmap.Config.RGB_565)
        scrollView.draw(Canvas(bitmap))
        return bitmap
    }
}
