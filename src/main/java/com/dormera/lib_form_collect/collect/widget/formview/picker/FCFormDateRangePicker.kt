package com.dormera.lib_form_collect.collect.widget.formview.picker

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.dormera.lib_form_collect.util.FCDateRangePicker
import com.dormera.lib_scoring_tool.model.FormItemBean

class FCFormDateRangePicker {

    /**
     * Every show call reuses this same instance unless mPicker is reassigned.
     */
    var mPicker: FCDateRangePicker = FCDateRangePicker()

    fun show(context: Context, manager: FragmentManager, formItemBean: FormItemBean) {
        mPicker.show(context, manager, null)
    }
}
