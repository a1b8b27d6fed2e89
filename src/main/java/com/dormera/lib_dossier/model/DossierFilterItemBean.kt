/*
 * Pairs a value string used for upload with a label shown to the user. The extension functions
 * clear the item, read its upload value and test that value for emptiness.
 */
package com.dormera.lib_dossier.model

import android.text.TextUtils

data class DossierFilterItemBean(
    var value: String, // 上传使用的值
    var label: String, // UI显示的文本(选择)
    var filterKey: String = "",//筛选的字段
) {

    /**
     * Anything that renders the item through toString shows the label, not the value.
     */
    override fun toString(): String {
        return label
    }
}

/**
 * 重置筛选
 * value为空，label为空
 */
fun DossierFilterItemBean.clearData() {
    // Leaves filterKey unchanged, so a cleared item keeps its field.
    value = ""
    label = ""
}

/**
 * 获取上传列表的参数内容
 */
fun DossierFilterItemBean.parasData() = value

/**
 * 是否是空数据
 */
fun DossierFilterItemBean.isEmpty(): Boolean {
    // Tests only value, so an item with a label but an empty value counts as empty.
    return TextUtils.isEmpty(value)
}
