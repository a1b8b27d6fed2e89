/*
 * Binds each form item to a row hosting one form view container, handing it the editable flag and
 * the data-change and dynamic-option listeners before the item itself. DiffUtil matches rows by
 * form id and identifier only, and flags every match as changed with a public refresh payload,
 * which the payload overload answers with a full rebind.
 */
package com.dormera.lib_form_collect.collect.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.widget.formview.CommonCollectFormViewContainer
import com.dormera.lib_form_collect.collect.widget.formview.FCDynamicOptionFormView
import com.dormera.lib_scoring_tool.model.FormItemBean

class FormItemsRVAdapter(data: MutableList<FormItemBean>? = null): BaseQuickAdapter<FormItemBean, BaseViewHolder>(
    R.layout.fc_item_form_items, data) {

    companion object {
        const val PAYLOAD_DATA_REFRESH = "dataRefresh"
    }

    private var mOnDynamicOptionListener: FCDynamicOptionFormView.OnDynamicOptionListener? = null
    /**
     * Gets the clicked jg view and the item from that row's last bind.
     */
    private var mOnItemChildDataListener: ((View, FormItemBean)->Unit)? = null
    private var mOnItemDataChanged: ((FormItemBean)->Unit)? = null
    private var mIsEditable: Boolean = true

    val diffItemCallback = object : DiffUtil.ItemCallback<FormItemBean>() {
        override fun areItemsTheSame(
            oldItem: FormItemBean,
            newItem: FormItemBean
        ): Boolean {
            // An item with both ids missing on each side also counts as the same item.
            return oldItem.designData?.formId == newItem.designData?.formId &&
                    oldItem.designData?.identifier == newItem.designData?.identifier
        }

        override fun areContentsTheSame(
            oldItem: FormItemBean,
            newItem: FormItemBean
        ): Boolean {
            // Never equal, so DiffUtil rebinds every retained row via PAYLOAD_DATA_REFRESH.
            return false
        }

        override fun getChangePayload(
            oldItem: FormItemBean,
            newItem: FormItemBean
        ): Any? {
            return PAYLOAD_DATA_REFRESH
        }
    }

    override fun convert(holder: BaseViewHolder, item: FormItemBean, payloads: List<Any>) {
        when {
            // Payload lists without this string leave the row untouched.
            payloads.contains(PAYLOAD_DATA_REFRESH) -> {
                convert(holder, item)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: FormItemBean) {
        val formViewContainer = holder.getView<CommonCollectFormViewContainer>(R.id.form_container)
        formViewContainer.setEditable(mIsEditable)
        formViewContainer.setOnItemDataChanged {
            mOnItemDataChanged?.invoke(it)
        }
        // Passes the listener's current value, unlike the change callback above, so a later
        // setOnDynamicOptionListener only reaches rows bound after it.
        formViewContainer.setOnDynamicOptionListener(mOnDynamicOptionListener)

        formViewContainer.setFormItem(item)
        // If the container has no jg view, no click handler is set.
        formViewContainer.findViewById<ImageView>(R.id.jg)?.setOnClickListener {
            mOnItemChildDataListener?.invoke(it, item)
        }
    }

    fun setOnItemDataChanged(onItemDataChanged: ((FormItemBean)->Unit)?) {
        mOnItemDataChanged = onItemDataChanged
    }

    fun setOnItemChildDataListener(onItemDataChanged: ((View, FormItemBean)->Unit)?) {
        mOnItemChildDataListener = onItemDataChanged
    }

    /**
     * There is no notify here, so the flag applies only to rows bound from now on.
     */
    fun setEditable(isEditable: Boolean) {
        mIsEditable = isEditable
    }

    fun setOnDynamicOptionListener(onDynamicOptionListener: FCDynamicOptionFormView.OnDynamicOptionListener) {
        mOnDynamicOptionListener = onDynamicOptionListener
    }

}
