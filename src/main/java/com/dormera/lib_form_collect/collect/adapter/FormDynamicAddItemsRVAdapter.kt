/*
 * Shows dynamic form entries as rows, each hosting one form view container that receives the
 * adapter's editable flag and change callback on bind. DiffUtil matches rows by type, form id and
 * identifier, and marks every match as changed with a refresh payload, which the payload overload
 * turns into a full rebind.
 */
package com.dormera.lib_form_collect.collect.adapter

import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.widget.formview.CommonCollectFormViewContainer
import com.dormera.lib_form_collect.model.FCDynamicItemBean
import com.dormera.lib_scoring_tool.model.FormItemBean

@Deprecated("弃用")
class FormDynamicAddItemsRVAdapter: BaseMultiItemQuickAdapter<FCDynamicItemBean, BaseViewHolder>(null) {

    companion object {
        private const val PAYLOAD_DATA_REFRESH = "dataRefresh"
    }

    /**
     * Read when an edit fires, not at bind time, so replacing it also reaches rows already on
     * screen.
     */
    private var mOnItemDataChanged: ((FormItemBean)->Unit)? = null
    /**
     * setEditable sends no notify, so a change only shows on rows bound afterwards.
     */
    private var mIsEditable: Boolean = true

    init {
        // This is the only registered type, and convert binds nothing for any other type.
        addItemType(0, R.layout.fc_item_form_dynamic_add_items)
    }

    val diffItemCallback = object : DiffUtil.ItemCallback<FCDynamicItemBean>() {
        override fun areItemsTheSame(
            oldItem: FCDynamicItemBean,
            newItem: FCDynamicItemBean
        ): Boolean {
            return oldItem.itemType == newItem.itemType &&
                    oldItem.formItemBean?.designData?.formId == newItem.formItemBean?.designData?.formId &&
                    oldItem.formItemBean?.designData?.identifier == newItem.formItemBean?.designData?.identifier
        }

        override fun areContentsTheSame(
            oldItem: FCDynamicItemBean,
            newItem: FCDynamicItemBean
        ): Boolean {
            // Never equal, so each item kept across a diff is rebound through the payload below.
            return false
        }

        override fun getChangePayload(
            oldItem: FCDynamicItemBean,
            newItem: FCDynamicItemBean
        ): Any? {
            return PAYLOAD_DATA_REFRESH
        }
    }

    override fun convert(
        holder: BaseViewHolder,
        item: FCDynamicItemBean,
        payloads: List<Any>
    ) {
        when {
            // Other payloads leave the row untouched.
            payloads.contains(PAYLOAD_DATA_REFRESH) -> {
                convert(holder, item)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: FCDynamicItemBean) {
        when (item.itemType) {
            0 -> convertDataItem(holder, item)
        }
    }

    private fun convertDataItem(holder: BaseViewHolder, item: FCDynamicItemBean) {
        val formViewContainer = holder.getView<CommonCollectFormViewContainer>(R.id.form_container)
        formViewContainer.setEditable(mIsEditable)
        formViewContainer.setOnItemDataChanged {
            mOnItemDataChanged?.invoke(it)
        }
        // With no formItemBean, a recycled container keeps the form it showed before.
        item.formItemBean?.let {
            formViewContainer.setFormItem(it)
        }
    }

    fun setOnItemDataChanged(onItemDataChanged: ((FormItemBean)->Unit)?) {
        mOnItemDataChanged = onItemDataChanged
    }

    fun setEditable(isEditable: Boolean) {
        mIsEditable = isEditable
    }

}
