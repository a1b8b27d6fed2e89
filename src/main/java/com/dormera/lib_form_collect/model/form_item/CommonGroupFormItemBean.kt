/*
 * Group item that holds child items in a flat list through the tree interface and always reports
 * itself complete. It matches another item only when that item is also this type and both carry
 * the same design identifier. A copy gets new design data, item data and state, but shares the
 * same child bean objects.
 */
package com.dormera.lib_form_collect.model.form_item

import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.FormItemData

/**
 * 表达组件
 */
class CommonGroupFormItemBean @JvmOverloads constructor(
    designData: FormDesignData? = null,
    data: FormItemData = FormItemData(),
    itemState: FormItemState = FormItemState()
) : FormItemBean(designData, data, itemState), FormGroupBoxItem {

    private val mTreeItemList = ArrayList<FormItemBean>()

    override fun copy(): FormItemBean {
        val itemBean = CommonGroupFormItemBean(
            designData?.copy(),
            mData.copy(),
            itemState.copy(),
        )
        // Only the list is new; the child beans themselves are not copied, so edits to a child
        // show in both groups.
        itemBean.setTreeItems(mTreeItemList)
        return itemBean
    }

    override fun getData(): String {
        return super.getData()
    }

    override fun addTreeItem(data: FormItemBean) {
        mTreeItemList.add(data)
    }

    /**
     * Replaces all children rather than appending to them.
     */
    override fun setTreeItems(list: ArrayList<FormItemBean>) {
        mTreeItemList.clear()
        mTreeItemList.addAll(list)
    }

    override fun isComplete(): Boolean {
        return true
    }

    override fun designItemEqual(itemBean: FormItemBean): Boolean {
        if (itemBean !is CommonGroupFormItemBean) {
            return false
        }

        // Kotlin == on nullable values means two items whose identifiers are both null also count
        // as equal.
        if (designData?.identifier == itemBean.designData?.identifier) {
            return true
        }

        // 组件唯一Id不同，说明他就是不同的题目
        return false
    }
}
