package com.dormera.lib_dossier.bedside.model.response

/**
 * 患者-时间轴数据项
 */
data class DossierPatientTimeAxjsBean(
    var keys: String? = null, // 关键点key
    var values: Any? = null, // 对应的值
    var errorMsg: String? = null // 错误信息
)
