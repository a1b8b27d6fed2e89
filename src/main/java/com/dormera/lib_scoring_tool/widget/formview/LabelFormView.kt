/*
 * Inflates the label form layout and adds no behaviour of its own: binding a bean runs only the
 * FormView base logic, and findView binds no views.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.util.AttributeSet
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean

class LabelFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FormView(context, attrs) {

    init {
        inflate(context, R.layout.st_view_label_form, this)
        initView()
    }

    private fun initView() {
        findView()
    }


    override fun getResult() {

    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)


    }

    private fun findView() {

    }


}
