/*
 * Four mutable string fields, each starting empty rather than null.
 */
package com.dormera.lib_scoring_tool.model.request

/**
 * Describe :测评信息
 */
class STInfoData {
    var STUUCode: String = ""
    var STUUName: String = ""
    var STTime: String = ""
    var STUser: String = ""
}
