/*
 * Maps form field keys to the string names the entity data uses. Callers read and write fields
 * such as name, visit date, status and follow-up time through this one set of constants.
 */
package com.dormera.lib_dossier.constant

object DossierParasConstant {
    //姓名
    const val DO_PARAS_NAME_L = "Name_L"
    //就诊时间
    const val DO_PARAS_CLINIC_TIME = "VISITDATE_R"
    //科室
    const val DO_PARAS_DEPARTMENT = "Attending_Unit_M"
    //性别
    const val DO_PARAS_SEX_CODE_M = "Sex_Code_M"
    //年龄
    const val DO_PARAS_AGE_R = "Age_R"
    //诊断代码
    const val DO_PARAS_DIAGNOSIS_CODE_U = "Diagnosis_Code_U"
    //手术日期
    const val DO_PARAS_OPERATION_S = "Operation_S"
    //状态
    const val DO_PARAS_STATUS_U = "Status_U"
    /**
     * The value ends in _UU even though the constant name ends in _S.
     */
    const val DO_PARAS_PROCEDURE_CODE_S = "Procedure_Code_UU"
    const val DO_PARAS_RISK_FACTOR_CODE_U = "Risk_Factor_Code_UU"
    const val DO_PARAS_RISKSCALE_ODE_M = "RiskScale_Code_U"
    //随访日期
    const val DO_PARAS_FOLLOW_VISIT_TIME_R = "Follow_Visit_Time_R"
    /**
     * Same key string as DO_PARAS_REPORTED_STATUS_CSDC_CODE_M below, so both reach the same field.
     */
    const val DO_PARAS_CASDCODE_M = "Reported_Status_CSDC_Code_M"

    //是否逾期
    const val DO_PARAS_IS_OVERTIME_CODE_M = "IS_OverTime_Code_M"
    //系统id
    const val DO_PARAS_SYSTEM_ID_S = "SystemID_S"
    //随访备注
    const val DO_PARAS_FOLLOW_VISIT_NAME_M = "FOLLOW_VISIT_NAME_M"
    //随访医生
    const val DO_PARAS_CLINICIAN_NAME_M = "CLINICIAN_NAME_M"
    /**
     * Callers should read DO_PARAS_VALIDITY_START_DATETIME_R instead, as the deprecation note
     * says.
     */
    @Deprecated("不用预定时间了 用有效期开始时间")
    const val DO_PARAS_FOLLOW_VISIT_SCHEDULED_TIME_R = "Follow_Visit_Scheduled_Time_R"
    //有效期开始时间
    const val DO_PARAS_VALIDITY_START_DATETIME_R = "Validity_Start_DateTime_R"
    //caseUPType_S
    const val DO_PARAS_CASEUPTYPE_S = "caseUPType_S"

    //Type_M
    @Deprecated("没用到")
    const val DO_PARAS_TYPE_M = "Type_M"

    //居民身份证号
    const val DO_PARAS_ID_NUMBER_M = "ID_Number_M"

    const val DO_PARAS_INQUIRY_START_TIME_R = "Inquiry_Start_Time_R"

    const val DO_PARAS_SOURCE_TYPE_M = "Source_Type_M"

    const val DO_PARAS_SEPARATION_TIME_R = "Separation_Time_R"

    const val DO_PARAS_ADMISSIONDATE_R = "AdmissionDate_R"

    const val DO_PARAS_CREATETIME_R = "CreateTime_R"

    const val DO_PARAS_REPORTED_STATUS_CSDC_CODE_M = "Reported_Status_CSDC_Code_M"

    /**
     * Status_M is a separate key from Status_U above.
     */
    const val DO_PARAS_STATUS_M = "Status_M"

}
