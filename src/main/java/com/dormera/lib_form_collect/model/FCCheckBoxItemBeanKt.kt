/*
 * Check-state constants for checkbox items, where 1 marks checked and 0 unchecked.
 */
@file:JvmName("FCCheckBoxItemBeanKt")

package com.dormera.lib_form_collect.model

const val FC_CHECKBOX_CHECK_STATE_CHECKED = 1 //选中
const val FC_CHECKBOX_CHECK_STATE_UNCHECK = 0 //未选中
