/*
 * Composite item whose ordered sub-items decide both its completeness and its design equality.
 * Sub-items are managed through addSubItem, setSubItems, clearSubItems and getSubItemList, while
 * the tree interface methods do nothing here. A copy starts with an empty sub-item list, so any
 * sub-items have to be added to it again.
 */
package com.dormera.lib_form_collect.model.form_item

import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.FormItemData

/**
 * 复合型组件
 * 这个组件中包含多个子组件数据
 */
class MultiGroupFormItemBean @JvmOverloads constructor(
    designData: FormDesignData? = null,
    data: FormItemData = FormItemData(),
    itemState: FormItemState = FormItemState()
) : FormItemBean(designData, data, itemState), FormGroupBoxItem {

    private val mItemList = ArrayList<FormItemBean>()

    override fun copy(): FormItemBean {
        val itemBean = MultiGroupFormItemBean(
            designData?.copy(),
            mData.copy(),
            itemState.copy(),
        )
        return itemBean
    }

    fun addSubItem(data: FormItemBean) {
        mItemList.add(data)
    }

    override fun getData(): String {
        return super.getData()
    }

    /**
     * Returns the live list, so any change a caller makes to it changes this item.
     */
    fun getSubItemList(): ArrayList<FormItemBean> {
        return mItemList
    }

    fun clearSubItems() {
        mItemList.clear()
    }

    fun setSubItems(list: List<FormItemBean>) {
        mItemList.clear()
        mItemList.addAll(list)
    }

    /**
     * Complete only if every sub-item is complete; with no sub-items it returns true.
     */
    override fun isComplete(): Boolean {
        mItemList.forEach {
            if (!it.isComplete()) {
                return false
            }
        }

        return true
    }

    /**
     * Checks in order: same type, same design identifier, same sub-item count, then pairwise
     * equality by position. Order matters: sub-items [A, B] against [B, A] give false even though
     * the same items are present.
     */
    override fun designItemEqual(itemBean: FormItemBean) : Boolean {
        if (itemBean !is MultiGroupFormItemBean) {
            return false
        }

        if (designData?.identifier != itemBean.designData?.identifier) {
            return false
        }

        if (mItemList.size != itemBean.mItemList.size) {
            return false
        }

        for (i in 0 until mItemList.size) {
            val itemBean1 = mItemList[i]
            val itemBean2 = itemBean.mItemList[i]
            if (!itemBean1.designItemEqual(itemBean2)) {
                return false
            }
        }

        return true
    }

    override fun addTreeItem(data: FormItemBean) {

    }

    override fun setTreeItems(list: ArrayList<FormItemBean>) {

    }
}
