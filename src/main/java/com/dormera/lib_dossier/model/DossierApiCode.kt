/*
 * Groups the string codes of the form A000xx in one object, each named for a dossier, patient,
 * report, follow-up or statistics operation described in its doc comment. All 24 codes are
 * distinct, so each name points to a single code. They are compile-time constants, so their values
 * are inlined into each caller, and a changed code takes effect only after callers are recompiled.
 */
package com.dormera.lib_dossier.model

object DossierApiCode {

    /**
     * 统计分析
     */
    const val STATISTIC_ANALYSIC: String = "A00041"

    /**
     * Its type is inferred as String, unlike the explicitly typed entries around it.
     */
    const val ENTITY_TIME_AXJS = "A00042"

    /**
     * 颈部报告
     */
    const val NeckUltrasound_Report: String = "A00045"

    /**
     * 上报 及 医院是否重复验证
     */
    const val TEPORT_COUNTURY_VERIFICATION: String = "A00037"

    /**
     * 报告上传
     */
    const val REPORT_CONT: String = "A00036"

    /**
     * Sits beside CASEREFERRAL_ADD, A00046. The order of the declarations is not numeric, so find
     * a code by its value, not by its position.
     */
    const val CASEREFERRAL_COUNT: String = "A00047"

    /**
     * 就诊次数新增
     */
    const val CASEREFERRAL_ADD: String = "A00046"

    /**
     * 编辑电子档案时的详情
     */
    const val ENTITY_DETAIL_NEW: String = "A00038"

    /**
     * 更新电子档案
     */
    const val ENTITY_DETAIL_UPDATE: String = "A00039"

    /**
     * 电子档案延时时间
     */
    const val ENTITY_DELAY: String = "A00031"


    /**
     * 电子档案删除
     */
    const val ENTITY_DELETE: String = "A00030"

    /**
     *随访日历
     */
    const val FOLLOWUP_CALENDAR: String = "A00028"


    /**
     * 电子档案提交
     */
    const val ENTITY_COMMIT: String = "A00024"

    /**
     * 电子档案报告
     */
    const val ENTITY_REPORT: String = "A00029"


    /**
     * 获取入组
     */
    const val ENTRANCE_SEL: String = "A00015"

    /**
     * 创建电子档案，患者提交后的下一步
     */
    const val CREATE_PATIENT: String = "A00017"

    /**
     * 获取电子档案内页的选项，编辑时使用
     */
    const val ENTITY_EDIT: String = "A00021"


    /**
     * 电子档案详情
     */
    const val ENTITY_DETAIL: String = "A00020"

    /**
     * 电子档案列表
     */
    const val ENTITY_LIST: String = "A00019"

    /**
     * 患者详情
     */
    const val PATIENT_DETAIL: String = "A00018"

    /**
     * 患者列表
     */
    const val PATIENT_LIST: String = "A00016"


    /**
     * 神州云分中心患者列表
     */
    const val SZCLOUD_IN_HOSPITAL_PATIENT_LIST: String = "A00025"

    /**
     * 神州云分中心-导入预检
     */
    const val SZCLOUD_IN_HOSPITAL_IMPORT_CHECK: String = "A00026"

    /**
     * 神州云分中心-详情
     */
    const val SZCLOUD_IN_HOSPITAL_PATIENT_DETAIL: String = "A00027"

}
