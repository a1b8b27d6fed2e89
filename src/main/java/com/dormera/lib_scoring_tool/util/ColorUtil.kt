/*
 * Resolves theme attributes to color values.
 */
package com.dormera.lib_scoring_tool.util

import android.content.Context
import android.util.TypedValue

object ColorUtil {

    /** The theme's colorPrimary. */
    fun getColorPrimary(context: Context): Int {
        val value = TypedValue()
        // Passing true follows a reference to another resource, so data ends up holding the color
        // itself.
        context.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)
        return value.data
    }
}
