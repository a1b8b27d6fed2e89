/*
 * Holds six nullable strings; its Gson-based toJson leaves out any field still null.
 */
package com.dormera.lib_scoring_tool.model.request

/**
 * 生成测评 请求参数模型
 */
class ScoreAddRequestData {
    var account: String? = null
    var saCode: String? = null
    var stData: String? = null
    var formData: String? = null
    var score: String? = null

    var uuCode: String? = null
}
