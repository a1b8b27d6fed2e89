/*
 * Creates a modal ListPopupWindow anchored to a given view. It shows the list through an
 * ArrayAdapter with a custom row layout and a selector drawable. It returns the popup without
 * showing it, so the caller must call show().
 */
package com.dormera.scoringtool.util

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.ListPopupWindow
import com.dormera.scoringtool.R

object ListPopupWindowUtil {

    fun <T> initializeListPopupMenu(context: Context, list: List<T>, v: View, clickListener: AdapterView.OnItemClickListener): ListPopupWindow {

        val popup = ListPopupWindow(context, null)
        // The ArrayAdapter displays each item by its toString().
        val mAdapter = ArrayAdapter<T>(context, R.layout.custom_spinner_item, list)
        popup.setAdapter(mAdapter)
        popup.setListSelector(context.resources.getDrawable(R.drawable.select_tab))
        popup.setAnchorView(v)
        popup.setOnItemClickListener(clickListener)
        popup.setModal(true)
        return popup
    }

}
