/*
 * Base class for frame layouts that host the view for one FormItemBean. setFormItem stores the
 * bean before calling addFormView, so subclasses can read mFormItemBean there. The listener is
 * only stored here and never invoked by this class.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.dormera.lib_scoring_tool.model.FormItemBean

abstract class FormViewContainer(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    protected lateinit var mFormItemBean: FormItemBean

    protected var mOnItemDataChanged: ((FormItemBean) -> Unit)? = null

    fun setFormItem(itemBean: FormItemBean) {

        this.mFormItemBean = itemBean

        addFormView(itemBean)
    }

    abstract fun addFormView(itemBean: FormItemBean)

    fun setOnItemDataChanged(onItemDataChanged: ((FormItemBean) -> Unit)?) {
        this.mOnItemDataChanged = onItemDataChanged
    }

}
