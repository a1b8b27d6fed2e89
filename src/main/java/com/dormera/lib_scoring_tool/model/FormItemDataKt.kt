package com.dormera.lib_scoring_tool.model

/**
 * 表单数据类型，字符串
 */
const val FORM_ITEM_DATA_TYPE_STRING = 0
/**
 * 表单数据类型，数值带单位
 */
const val FORM_ITEM_DATA_TYPE_UNIT = 1
/**
 * 表单数据类型，整数
 */
const val FORM_ITEM_DATA_TYPE_INT = 2
