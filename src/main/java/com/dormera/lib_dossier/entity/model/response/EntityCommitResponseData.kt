package com.dormera.lib_dossier.entity.model.response

// 2.添加新工作流（登记提交）的响应数据
data class EntityCommitResponseData(
    var caseInfo: CaseInfo? = null,
    var upErrInfo: UpErrInfo? = null // 错误码和错误信息
)
