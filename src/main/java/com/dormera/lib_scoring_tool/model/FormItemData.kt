/*
 * Mutable per-item state: raw value, display label, maximum score, data type code and an optional
 * unit value.
 */
package com.dormera.lib_scoring_tool.model

import com.dormera.lib_scoring_tool.core.model.DataValueWithUnit

data class FormItemData(
    // 数据值
    var value: String? = null,
    // 显示标签
    var label: String? = null,
    // 当前的最大分（满分情况）
    var maxScore: Int = 0,
    // 数据样式 类型，默认为文本数据
    var dataType: Int = 0,
    //0：string , 1：DataValueWithUnit
    var dataWithUnit: DataValueWithUnit? = null,
)
