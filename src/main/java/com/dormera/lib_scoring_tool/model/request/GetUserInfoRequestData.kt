package com.dormera.lib_scoring_tool.model.request

/**
 * Describe :获取用户信息 请求参数模型
 */
data class GetUserInfoRequestData(
    var dltype: String = "Account",
    var uNickName: String = "",
    var uPass: String = ""
)
