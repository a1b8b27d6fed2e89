package com.dormera.lib_dossier.entity.model.request

/**
 * formInfo holds the whole form as one String, unlike the list-typed inner bean.
 */
data class GetEntityUpdateRequestData(
    var account: String,// 用户名
    var uuCode: String,// user唯一码
    var caseUid: String,// 当前编辑的档案
    var systemID: String,//申请单据系统编号
    var formInfo: String// 档案内容表单数据
)
