/*
 * Shows add and remove buttons for a dynamic group of form items and hands each click, with the
 * current item, to an OnDynamicOptionListener. Both buttons first check the editable flag, which
 * shows a toast when off. They then ask LimitClickUtil whether the click came too fast, before
 * calling the listener. setScoreItemBean hides the remove button when the item has no dynamicTab.
 */
package com.dormera.lib_form_collect.collect.widget.formview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_form_collect.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.widget.formview.FormView

class FCDynamicOptionFormView : FormView {

    private lateinit var viewOptionAdd: ImageView
    private lateinit var viewOptionRemove: ImageView

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        View.inflate(context, R.layout.fc_view_dynamic_option_form, this)
        initView()
    }

    private fun findView() {
        viewOptionAdd = findViewById(R.id.view_option_add)
        viewOptionRemove = findViewById(R.id.view_option_remove)
    }
    private fun initView() {
        findView()
        viewOptionAdd.setOnClickListener {

            // The editable check comes before the fast-click check, so every blocked tap shows the
            // toast.
            if (!isEditable) {
                ToastUtils.showShort(context.getString(R.string.fc_item_can_not_edit_tip))
                return@setOnClickListener
            }

            // Each button passes its own hashCode as the key to the fast-click check.
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            // With no listener set, the click does nothing.
            mListener?.onAddClick(mScoreItemBean)
        }

        viewOptionRemove.setOnClickListener {
            if (!isEditable) {
                ToastUtils.showShort(context.getString(R.string.fc_item_can_not_edit_tip))
                return@setOnClickListener
            }

            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            mListener?.onRemoveClick(mScoreItemBean)
        }
    }

    override fun getResult() {
    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)

        setViewByItemBean(itemBean)

    }

    /**
     * 根据item 设置view 状态
     */
    private fun setViewByItemBean(itemBean: FormItemBean) {
        // A null or empty dynamicTab hides the remove button with INVISIBLE, so the button keeps
        // its layout space.
        viewOptionRemove.visibility =
            if (TextUtils.isEmpty(itemBean.designData?.dynamicTab)) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Defaults to true and is read only at click time, so changes apply without binding the item
     * again.
     */
    private var isEditable = true
    /**
     * 设置是否可编辑
     */
    fun setEditable(isEditable: Boolean) {
        this.isEditable = isEditable
    }

    private var mListener: OnDynamicOptionListener? = null

    fun setOnDynamicOptionListener(listener: OnDynamicOptionListener?) {
        mListener = listener
    }

    /**
     * Both callbacks receive mScoreItemBean as it is when the button is clicked.
     */
    interface OnDynamicOptionListener {
        fun onAddClick(itemBean: FormItemBean)
        fun onRemoveClick(itemBean: FormItemBean)
    }
}
