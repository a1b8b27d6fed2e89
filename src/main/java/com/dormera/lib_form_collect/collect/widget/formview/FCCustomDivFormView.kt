/*
 * Inflates a fixed layout into a FormView; it reads no item data, and initView and getResult have
 * empty bodies.
 */
package com.dormera.lib_form_collect.collect.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.dormera.lib_form_collect.R
import com.dormera.lib_scoring_tool.widget.formview.FormView

class FCCustomDivFormView : FormView {
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        View.inflate(context, R.layout.fc_view_custom_div_form, this)
        initView()
    }

    private fun initView() {
    }

    override fun getResult() {
    }
}
