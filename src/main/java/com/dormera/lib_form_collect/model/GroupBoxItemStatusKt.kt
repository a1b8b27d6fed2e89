/*
 * Shared status codes 1 to 3 and their display names, paired by name suffix, used by the status
 * models as defaults and results.
 */
@file:JvmName("GroupBoxItemStatusKt")

package com.dormera.lib_form_collect.model

const val GROUP_BOX_STATUS_CODE_UN_COMPLETE = 1//未填写
const val GROUP_BOX_STATUS_CODE_PART_COMPLETE = 2//填写中
const val GROUP_BOX_STATUS_CODE_ALL_COMPLETE = 3//已完成
const val GROUP_BOX_STATUS_NAME_UN_COMPLETE = "未填写"
const val GROUP_BOX_STATUS_NAME_PART_COMPLETE = "填写中"
const val GROUP_BOX_STATUS_NAME_ALL_COMPLETE = "已完成"
