package com.dormera.lib_scoring_tool.model.request

import java.io.Serializable

/**
 * Gson uses the property names as JSON keys, so renaming one changes the output.
 */
class STData : Serializable {
    /**
     * Only nullable field; Gson drops it when null by default, while empty strings are still
     * written.
     */
    var uid: String? = null
    var STUUCode: String = "" // 量表类型UUCode
    var STUUName: String = "" // 量表类型名称
    var STEntityId: String = "" // 量表ID
    var STFormId: String = "" // 量表文件ID
    var STPersonUid: String = "" // 患者uid
    var STPatientId: String = "" // 患者ID
    var STCaseUid: String = "" // 病例uid
    var STCaseId: String = "" // 病例ID
    var STReportId: String = "" // 报告ID
    var STAName: String = "" // 姓名
    var STASex: String = "" // 性别
    var STACard: String = "" // 身份证号
    var STABarthDate: String = "" // 出生日期
    var STAAge: String = "" //年龄
    var STTime: String = "" // 测评时间
    var STUser: String = "" // 测评人
    var STMarriage: String = ""  // 婚姻状况
    var STEducation: String = "" // 文化程度
    var STOccup: String = ""    // 职业
    var STAttendingUnit: String = ""    // 就诊单位
    var STCaseSource: String = ""    // 病例来源
}
