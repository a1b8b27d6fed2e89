package com.dormera.lib_dossier.bedside.model.response

/**
 * 患者-数据-时间轴数据项
 */
data class DossierZkdTimeAxjsBean(
    var keys: String? = null, // 关键点key
    var values: Any? = null, // 对应的值
    var errorMsg: String? = null, // 错误信息
    var info: String? = null, // 对应提示
    var minValues: String? = null, // 最小指标
    var maxValues: String? = null // 最大指标
)
