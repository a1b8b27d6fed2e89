package com.dormera.lib_form_collect.model

/**
 * 选择表单webRequest请求data bean
 */
data class GetFormIdsRequestData(
    var account: String,//用户ID
    var formGroup: String //表单组名
)
