/*
 * Item type values, with 0 for data rows and 1 for the add-option row.
 */
@file:JvmName("FCDynamicItemBeanKt")

package com.dormera.lib_form_collect.model

const val FC_DYNAMIC_ITEM_TYPE_DATA = 0 //数据条目
const val FC_DYNAMIC_ITEM_TYPE_OPTION_ADD = 1  //选项添加条目
