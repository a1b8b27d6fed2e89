/*
 * Bundles one bedside case's info, free-form form data, completion states, review reason and
 * remind code, every field nullable.
 */
package com.dormera.lib_dossier.entity.model.response

data class GetBedsideDetailResponseData(
    var caseInfo: CaseInfo? = null,
    var formData: Map<String, Any>? = null, // 表单数据，结构不固定
    var operationReason: String? = null, //审核理由(结构化)，按字符串解析
    var remind_Code: String? = null, //自动识别选项 REMIND_CODE
    var formStates: Map<String, Any>? = null, //信息完整状态
)
