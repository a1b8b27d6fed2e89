/*
 * Holds one filter key with several selected values; clear and isEmpty work on both parts
 * together.
 */
package com.dormera.lib_dossier.model

import android.text.TextUtils

data class CommonStatusBean(
    var searchKey: String = "",//筛选的关键字
    var value: Array<String> = emptyArray()  //key对应的内容
)

/**
 * 重置筛选
 * searchKey为空，value为空数组
 */
fun CommonStatusBean.clear() {
    searchKey = ""
    value = emptyArray()
}
/**
 * 是否是空数据
 */
fun CommonStatusBean.isEmpty(): Boolean {
    // Either missing part counts as empty, so key "status" with no values is empty.
    return TextUtils.isEmpty(searchKey) || value.isEmpty()
}
