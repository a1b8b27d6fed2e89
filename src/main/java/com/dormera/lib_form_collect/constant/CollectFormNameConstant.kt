/*
 * Supplies Chinese display names for form sections as plain val properties, read through the
 * object at runtime rather than inlined like const values.
 */
package com.dormera.lib_form_collect.constant

object CollectFormNameConstant {
    //基本信息
    val FORM_NAME_BASE_INFO = "基本信息"

    //既往史
    val FORM_NAME_PAST_MEDICAL_HISTORY = "既往史"

    //检查评估
    val FORM_NAME_REVIEWED = "检查评估"

    //诊断信息
    val FORM_NAME_DIAGNOSTIC_INFORMATION = "诊断信息"

    //治疗信息
    val FORM_NAME_TREATMENT_INFORMATION = "治疗信息"

    //静脉溶栓
    val FORM_NAME_THROMBOLYSIS="静脉溶栓"
}
