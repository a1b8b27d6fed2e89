/*
 * Holds shared codes for case sources, update types, follow-up intervals, case statuses and report
 * types, which callers compare against entity fields.
 */
package com.dormera.lib_dossier.constant

object DossierConstant {
    //数据来源类型: 1线下录入 2 系统创建
    const val DO_ENTITY_SOURCE_TYPE_SZCLOUD_IN = "1"
    const val DO_ENTITY_SOURCE_TYPE_SZCLOUD_OUT = "2"

    //数据来源，1--后台手动添加 2-后台同步，3-前台手动添加 5-沙茶系统来源 7-系统创建 9-转诊
    const val ENTITY_SOURCE_BACK_HAND = "1"
    const val ENTITY_SOURCE_BACK_DOCK = "2"
    const val ENTITY_SOURCE_APP_HAND = "3"
    /**
     * Code 4 has no label in the source list above.
     */
    const val ENTITY_SOURCE_APP_DOCK = "4"
    const val ENTITY_SOURCE_SHAICHA_SYSTEM = "5"//沙茶接口来源
    const val ENTITY_SOURCE_CSDI = "6" //中疾控对接
    const val ENTITY_SOURCE_SYSTEM_CREATE_STORKE = "7" //中疾控对接中风
    const val ENTITY_SOURCE_REFERRAL = "9" //转诊对接


    //DOSSIER_CASE_UPDATE_TYPE 调用DOSSIER_CASE_UPDATE 接口的类型 1-批量upid更新
    const val DOSSIER_CASEUPTYPE_BEDS_CODE = 1
    /**
     * Follow-up update type; the list above names only type 1.
     */
    const val DOSSIER_CASEUPTYPE_FOLLOW_CODE = 2


    //随访方式
    const val FOLLOW_VISIT_NAME_3 = "003"
    const val FOLLOW_VISIT_NAME_6 = "006"
    const val FOLLOW_VISIT_NAME_12 = "012"

    /**
     * Status codes are ints: -100 stands for all statuses and -1 for not started.
     */
    const val DOSSIER_ENTITY_STATUS_ALL = -100
    const val DOSSIER_ENTITY_STATUS_UN_START = -1
    const val DOSSIER_ENTITY_STATUS_UN_COMMIT = 1
    const val DOSSIER_ENTITY_STATUS_COMPLETED = 2
    const val DOSSIER_ENTITY_STATUS_PASSED = 3
    const val DOSSIER_ENTITY_STATUS_NO_PASS = 4
    const val DOSSIER_ENTITY_STATUS_REPORT = 1000//已经上报的状态

    const val DOSSIER_ENTITY_STATUS_BE_OVERDUE = 10003 //逾期随访

    const val DOSSIER_ENTITY_STATUS_IN_COLLECTION= 0//治疗中采集中

    const val DOSSIER_ENTITY_IS_OVERTIME_CODE = 1 //病例是否逾期 1

    /**
     * These share the strings of FOLLOW_VISIT_NAME_3, _6 and _12, so values from the two sets
     * compare equal.
     */
    const val HOSTIME_TODAY = "003" //住院病例的录入编辑
    const val HOSTIME_YEAR = "012" //年
    const val HOSTIME_MONTH = "006" //月


    //szcloud医院类型
    const val SZCLOUD_HOSPITAL_TYPE_IN = "" //本院
    const val SZCLOUD_HOSPITAL_TYPE_OUT = "1" //外院


    const val DOSSIER_REPORT_YSB_STATUS = 1 //已上报
    const val DOSSIER_REPORT_WSB_STATUS =  2 //未上报

    /**
     * Report type codes, compared as strings.
     */
    const val REPORT_SCREEN = "R01"
    const val REPORT_CVUS = "R03"
    const val REPORT_SLOW = "R04"


}
