/*
 * Common base for form sub-views that edit one FormItemBean. The owner sets the bean, a
 * data-changed callback and a completion callback. Subclasses read these protected fields when the
 * user acts, and any of them may still be null at that point.
 */
package com.dormera.lib_form_collect.collect.widget.formview.subview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.dormera.lib_scoring_tool.model.FormItemBean

abstract class BaseFormSubView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    protected var mFormItemBean: FormItemBean? = null

    protected var mOnItemDataChanged: ((item: FormItemBean) -> Unit)? = null

    protected var mOnComplete: (() -> Unit)? = null


    open fun setFormItemBean(bean: FormItemBean) {
        mFormItemBean = bean
    }

    fun setOnItemDataChanged(onItemDataChanged: ((item: FormItemBean) -> Unit)?) {
        mOnItemDataChanged = onItemDataChanged
    }

    fun setOnComplete(onCancel: (() -> Unit)?) {
        mOnComplete = onCancel
    }
}
