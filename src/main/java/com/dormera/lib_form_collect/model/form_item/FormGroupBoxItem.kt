/*
 * Contract for items that hold children as a tree: append one child, or replace them all.
 */
package com.dormera.lib_form_collect.model.form_item

import com.dormera.lib_scoring_tool.model.FormItemBean

/**
 * 需要树形结构时，需要用的接口
 */
interface FormGroupBoxItem {
    fun addTreeItem(data: FormItemBean)

    fun setTreeItems(list: ArrayList<FormItemBean>)
}
