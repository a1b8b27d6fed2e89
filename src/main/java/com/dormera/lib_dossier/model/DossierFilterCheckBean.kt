/*
 * Holds the items chosen under one filter key. parasData turns them into their value strings, and
 * isEmpty is built on it.
 */
package com.dormera.lib_dossier.model

data class DossierFilterCheckBean(
    var filterKey: String = "",//筛选的关键字
    var list: ArrayList<DossierFilterItemBean> = arrayListOf()
)

fun DossierFilterCheckBean.clearData() {
    list.clear()
}
/**
 * 获取上传列表的参数内容
 */
fun DossierFilterCheckBean.parasData(): List<String> {
    val data = mutableListOf<String>()
    list.forEach {
        data.add(it.parasData())
    }
    return data
}

/**
 * 是否是空数据
 */
fun DossierFilterCheckBean.isEmpty(): Boolean {
    // True only when the list has no items; an item whose value is "" still adds an entry.
    return parasData().isEmpty()
}
