/*
 * Builds a modal dropdown list anchored to a view, where ArrayAdapter shows each element through
 * its toString text.
 */
package com.dormera.lib_scoring_tool.util

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.widget.ListPopupWindow

import com.dormera.lib_scoring_tool.R

/**
 * 列表弹窗工具类
 */
object ListPopupWindowUtil {

    /**
     * Only configures the window; the caller must call show() on the returned window to display
     * it, and the click listener receives list positions.
     */
    fun <T> initializeListPopupMenu(
        context: Context,
        list: List<T>,
        v: View,
        clickListener: AdapterView.OnItemClickListener
    ): ListPopupWindow {
        val window = ListPopupWindow(context, null)
        val adapter: ArrayAdapter<T> =
            ArrayAdapter(context, R.layout.st_custom_spinner_item, list)
        window.setAdapter(adapter)
        val drawable = context.resources.getDrawable(R.drawable.st_select_tab)
        window.setListSelector(drawable)
        window.anchorView = v
        window.setOnItemClickListener(clickListener)
        window.isModal = true
        return window
    }
}
