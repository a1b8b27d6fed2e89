/*
 * Mutable holder of three nullable string fields, each null until assigned.
 */
package com.dormera.lib_scoring_tool.model.request

/**
 * Describe : 生成修改患者 请求参数模型
 */
class ModifyPatientRequestData {
    var account: String? = null
    var saCode: String? = null
    var stData: String? = null
}
