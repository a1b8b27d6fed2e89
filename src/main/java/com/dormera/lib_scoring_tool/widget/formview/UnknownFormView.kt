/*
 * Placeholder form item for control types the container does not recognise. It inflates
 * view_unknown_form, passes the item to the base class, binds nothing of its own and yields no
 * result.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean

/**
 * des：未知表单item
 */
class UnknownFormView(context: Context, attrs: AttributeSet? = null) : FormView(context, attrs) {

    init {
        View.inflate(context, R.layout.view_unknown_form, this)
        initView()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        findView()
    }

    /**
     * This only delegates to the base implementation, because the layout has no fields to fill.
     */
    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)
    }

    /**
     * 查找view
     */
    private fun findView() {

    }

    /**
     * 未知表单没有结果可获取
     */
    override fun getResult() {

    }
}
