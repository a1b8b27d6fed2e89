/*
 * Holds one filter as a key and its value; clear resets both fields to empty and isEmpty checks
 * them.
 */
package com.dormera.lib_dossier.model

import android.text.TextUtils

data class CommonSearchBean(
    var searchKey: String = "",//筛选的关键字
    var value: String = ""  //key对应的内容
)

fun CommonSearchBean.clear() {
    searchKey = ""
    value = ""
}

fun CommonSearchBean.isEmpty(): Boolean {
    // Either blank field counts as empty, so key "name" with value "" is empty.
    return TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(value)
}
