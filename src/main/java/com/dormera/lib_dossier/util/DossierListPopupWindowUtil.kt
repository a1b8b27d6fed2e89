/*
 * Builds modal ListPopupWindows whose rows come from an ArrayAdapter over the given list, so each
 * item is shown through its toString(). The two builders differ only in row layout and in whether
 * the anchor is optional. Both return the window without showing it, so the caller decides when
 * show() runs. The onItemClickListener interface adds nothing to AdapterView.OnItemClickListener.
 */
package com.dormera.lib_dossier.util

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.widget.ListPopupWindow

import com.dormera.lib_dossier.R

/**
 * 创建@ListPopupWindow的工具
 */
object DossierListPopupWindowUtil {

    /** A list item listener the callers name after this utility. */
    interface onItemClickListener : AdapterView.OnItemClickListener

    /**
     * 创建左侧的弹出框，定位到视图下面
     */
    fun <T> initializeListPopupMenuLeft(
        context: Context,
        list: List<T>,
        v: View?,
        clickListener: AdapterView.OnItemClickListener?
    ): ListPopupWindow {
        val listPopupWindow = ListPopupWindow(context, null)
        val adapter = ArrayAdapter(context, R.layout.do_custom_spinner_item_left, list)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.setListSelector(context.resources.getDrawable(R.drawable.st_select_tab))
        // When the view is null no anchor is set, and the caller must assign one before showing.
        if (v != null) {
            listPopupWindow.anchorView = v
        }
        listPopupWindow.setOnItemClickListener(clickListener)
        // Modal makes the popup take focus, so touches outside it dismiss it instead of reaching
        // the views behind.
        listPopupWindow.isModal = true
        return listPopupWindow
    }

    /**
     * 创建Tip的弹出框
     */
    fun <T> initializeTipPopupMenu(
        context: Context,
        list: List<T>,
        v: View,
        clickListener: AdapterView.OnItemClickListener?
    ): ListPopupWindow {
        val listPopupWindow = ListPopupWindow(context, null)
        // The tip variant uses the two-line row layout and always requires an anchor view.
        val adapter = ArrayAdapter(context, R.layout.do_custom_spinner_item_two_line, list)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.setListSelector(context.resources.getDrawable(R.drawable.st_select_tab))
        listPopupWindow.anchorView = v
        listPopupWindow.setOnItemClickListener(clickListener)
        listPopupWindow.isModal = true
        return listPopupWindow
    }
}
