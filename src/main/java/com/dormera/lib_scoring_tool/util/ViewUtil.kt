/*
 * Measures the pixel width of a string plus one trailing space at the text size read from a
 * dimension resource, rounded up to a whole pixel.
 */
package com.dormera.lib_scoring_tool.util

import android.content.Context
import android.graphics.Paint
import com.blankj.utilcode.util.LogUtils

object ViewUtil {

    fun getTextViewWidth(context: Context, str: String, id : Int): Int {
        val tmpStr = "$str "
        val paint =  Paint()
        paint.textSize =  context.resources.getDimension(id) //字体大小
        val width  =  Math.ceil( paint.measureText(tmpStr) .toDouble()).toInt()
        LogUtils.d("tmpStr str:$tmpStr, width:$width")
        return width
    }
}
