/*
 * Opens the shared date-range picker for one form item, and when a range is picked, formats both
 * ends as calendar days, writes them into the item, then notifies the caller. The picker instance
 * is kept in a public field, so a caller can replace or configure it before show.
 */
package com.dormera.lib_form_collect.collect.widget.formview.picker

import android.content.Context
import androidx.fragment.app.FragmentManager
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import com.dormera.lib_form_collect.util.FCDateRangePicker
import com.dormera.lib_scoring_tool.model.FormItemBean

class FCFormDateRangePicker {

    var mPicker: FCDateRangePicker = FCDateRangePicker()

    /**
     * The chosen range is stored as "yyyy-MM-dd/yyyy-MM-dd", shown as "yyyy-MM-dd ~ yyyy-MM-dd".
     */
    fun show(context: Context, manager: FragmentManager, formItemBean: FormItemBean,
             onItemDataChanged: ((FormItemBean) -> Unit)? = null) {
        mPicker.show(context, manager) { range ->
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply { timeZone = TimeZone.getTimeZone("UTC") }
            val start = format.format(range.first)
            val end = format.format(range.second)
            formItemBean.setData("$start/$end", "$start ~ $end")
            // The callback fires only after setData, so listeners already see the new value and
            // label.
            onItemDataChanged?.invoke(formItemBean)
        }
    }
}
