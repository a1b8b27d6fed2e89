package com.dormera.lib_dossier.model

/**
 * Values and labels have no defaults; only filterKey may be omitted.
 */
data class DossierFilterRangeBean(
    var minValue: String, // 上传使用的值
    var minLabel: String, // UI显示的文本(选择)
    var maxValue: String, // 上传使用的值
    var maxLabel: String, // UI显示的文本(选择)
    var filterKey: String = "",//筛选的字段
)
