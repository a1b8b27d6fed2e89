package com.dormera.lib_dossier.bedside.model

import com.dormera.lib_dossier.model.DossierFilterCheckBean
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.DossierFilterRangeBean

/**
 * 筛选数据实体
 */
class DossierStrokeEntityFilterBean {
    /**
     * age:Age_R  InputParam: Age_R
     * sex:Sex_Code_M   InputParam: Sex_Code_M
     * FOLLOW_VISIT_NAME:FOLLOW_VISIT_NAME_M  InputParam: FOLLOW_VISIT_NAME_M
     * AdmissionDate：AdmissionDate_R  InputParam: AdmissionDate_R
     * Separation_Time：Separation_Time_R  InputParam: Separation_Time_R
     * Procedure_Code_UU：Procedure_Code_UU InputParam: Procedure_Code_UU
     * Follow_Visit_Time：Follow_Visit_Time_R InputParam:Follow_Visit_Time_R
     * Inquiry_Start_Time：Inquiry_Start_Time_R InputParam:Inquiry_Start_Time_R
     * Reported_Status_CSDC_Code：Reported_Status_CSDC_Code_M InputParam:Reported_Status_CSDC_Code_M
     * VISITDATE：VISITDATE_R InputParam:VISITDATE_R
     * Risk_Factor_Code：Risk_Factor_Code_UU InputParam: Risk_Factor_Code_UU
     * RiskSCale_Code  InputParam: RiskScale_Code_U
     * Clinician_Name  InputParam: CLINICIAN_NAME_M
     */

    /**
     * 性别 默认全
     */
    var mSexSelectFilterBean = DossierFilterItemBean("", "", "Sex_Code_M")
    /**
     * 年龄范围
     */
    var mAgeSelectFilterBean = DossierFilterRangeBean("", "", "", "", "Age_R")

    /**
     * 住院日期 开始候-结束后
     */
    var mInHospitalSelectFilterBean = DossierFilterRangeBean("", "", "", "", "AdmissionDate_R")

    /**
     * 离院日期 开始候-结束后
     */
    var mOutHospitalSelectFilterBean = DossierFilterRangeBean("", "", "", "", "Separation_Time_R")

    /**
     * 治疗类型
     */
    var mTreatmentTypeSelectFilterBean = DossierFilterCheckBean("Procedure_Code_UU")

    /**
     * 本次随访类型
     */
    var mFollowupVisitNameSelectFilterBean = DossierFilterItemBean("", "", "FOLLOW_VISIT_NAME_M")

    /**
     * 最近一次随访时间
     */
    var mFollowupVisitTimeSelectFilterBean = DossierFilterRangeBean("", "", "", "", "Follow_Visit_Time_R")

    /**
     * 问询日期
     */
    var mInquiryTimeFilterBean = DossierFilterRangeBean("", "", "", "", "Inquiry_Start_Time_R")



    /**
     * 数据上传状态
     */
    var mReportSelectFilterBean = DossierFilterItemBean("", "", "Reported_Status_CSDC_Code_M")


    /**
     * 门诊时间
     */
    var mClinicTimeFilterBean = DossierFilterRangeBean("", "", "", "", "VISITDATE_R")
    /**
     * 主要卒中危险因素
     */
    var mHazardFilterBean = DossierFilterCheckBean("Risk_Factor_Code_UU")

    /**
     * 风险因素分层
     */
    var mRiskFilterBean = DossierFilterCheckBean("RiskScale_Code_U")

    /**
     * 随访 医生名称
     */
    var mClinicianNameFilterBean = DossierFilterItemBean("", "", "CLINICIAN_NAME_M")
}
