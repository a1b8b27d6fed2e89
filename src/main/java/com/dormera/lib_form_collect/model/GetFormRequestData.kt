package com.dormera.lib_form_collect.model

/**
 * 获取表单请求data bean
 */
data class GetFormRequestData(
    var account: String,//用户ID
    var uuCode: String,
    var systemID: String,//SystemID
    var formId: String,//表单ID
    var caseUid: String//表单实例id
)
