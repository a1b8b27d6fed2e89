package com.dormera.lib_dossier.szcloud_import.model

class DossierSZCloudPatientItemBean {
    var name: String? = null// 姓名
    var age: String? = null// 年龄
    var sex: String? = null// 性别
    var source_Case_ID: String? = null// SZClode 患者住院号（住院号）
    var inHospitalNumber: String? = null// 住院号（住院号）
    var inHospitalTime: String? = null// 入院时间
    var mainDiagCode: String? = null// 主诊断编码
    /**
     * This picks the imported or import label and style in the list row.
     */
    var isImport: Boolean = false// 是否已导入
    var outHospitalTime: String? = null// 离院时间
    var originalMap: Map<String, Any?>? = null
}
