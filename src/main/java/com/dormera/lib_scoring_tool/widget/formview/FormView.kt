/*
 * Base class for form-item views that holds the bound FormItemBean and an optional change
 * listener. Subclasses call super.setScoreItemBean before reading mScoreItemBean, and call
 * invokeOnItemDataChanged after changing the bean.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dormera.lib_scoring_tool.model.FormItemBean

abstract class FormView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    protected lateinit var mScoreItemBean: FormItemBean

    protected var mOnItemDataChanged: ((FormItemBean) -> Unit)? = null

    @Deprecated("")
    abstract fun getResult()

    open fun setScoreItemBean(itemBean: FormItemBean) {
        this.mScoreItemBean = itemBean
    }

    /**
     * Uses the same rule as TextView.setDesc: null, empty or star-prefixed text hides the view.
     */
    protected fun setDesc(tvDesc: TextView, desc: String?) {
        tvDesc.text = parseDesc(desc)
        tvDesc.visibility =
            if (TextUtils.isEmpty(tvDesc.text.toString())) GONE else VISIBLE
    }

    fun setOnItemDataChanged(onItemDataChanged: ((FormItemBean) -> Unit)?) {
        this.mOnItemDataChanged = onItemDataChanged
    }

    /**
     * The default argument reads mScoreItemBean, so calling this before setScoreItemBean throws
     * even when no listener is set.
     */
    fun invokeOnItemDataChanged(itemBean: FormItemBean = mScoreItemBean) {
        mOnItemDataChanged?.invoke(itemBean)
    }

}
