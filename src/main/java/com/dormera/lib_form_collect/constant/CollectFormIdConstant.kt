package com.dormera.lib_form_collect.constant

/**
 * IDs are plain Int vals, not const, so they cannot be used as annotation arguments.
 * FORM_ID_STROKE_FOLLOWUP_BASE_INFO and FORM_ID_ERYTHREMIA_BASE_INFO also share 8268.
 */
object CollectFormIdConstant {
    //录入患者信息ID
    val FORM_ID_CREATE_PATIENT = 8167
    val FORM_ID_STROKE_BEDSIDE = 8222
    val FORM_ID_STROKE_REVIEWED = 8101

    // 录入患者信息ID-住院申请表单 ID
    val FORM_ID_STROKE_HOSPITALIZATION = 8228

    //卒中- 缺血出院情况表单   //出院情况
    val FORM_ID_STROKE_CHUYUANQINGKUANG = 8099

    /**
     * Same value 8095 as FORM_RY_ID, so both names identify one form and a lookup from ID back to
     * name cannot tell them apart.
     */
    val FORM_ID_STROKE_IN_HOSPITALE = 8095

    val FORM_ID_STROKE_JMRS = 8102

    //介入手术表单
    val FORM_ID_STROKE_XGNJR = 8105

    val FORM_ID_STROKE_NCX = 8103

    //入院时
    val FORM_RY_ID = 8095

    //AVM
    val FORM_AVM_ID = 8213


    /**
     * 卒中随访基本信息表单
     */
    val FORM_ID_STROKE_FOLLOWUP_BASE_INFO = 8268

    //急性冠脉综合征


    //录入患者信息ID-住院申请表单 ID
    val FORM_ID_ACS_CREATE_PATIENT = 8271

    //基本信息
    val FORM_ID_ACS_BASE_INFO = 8124

    //就诊信息
    val FORM_ID_ACS_JIUZHENXINXI = 8125

    //检查信息
    val FORM_ID_ACS_JIANCHAXINXI = 8149

    //出院评估
    val FORM_ID_ACS_CHUYUANPINGGU = 8147

    //红细胞增多症
    //录入患者信息ID-住院申请表单 ID
    val FORM_ID_ERYTHREMIA_CREATE_PATIENT = 8274

    //基本信息
    val FORM_ID_ERYTHREMIA_BASE_INFO = 8268

    //就诊信息
    val FORM_ID_ERYTHREMIA_JIUZHENXINXI = 8132

    //检查信息
    val FORM_ID_ERYTHREMIA_JIANCHAXINXI = 8140

    // 急性右心衰-肺水肿
    //录入患者信息ID-住院申请表单 ID
    val FORM_ID_PULMONARY_EDEMA_CREATE_PATIENT = 8279

    //基本信息
    val FORM_ID_PULMONARY_EDEMA_BASE_INFO = 8280

    //就诊信息
    val FORM_ID_PULMONARY_EDEMA_JIUZHENXINXI = 8210

    //检查信息
    val FORM_ID_PULMONARY_EDEMA_JIANCHAXINXI = 8226

    //肺栓塞+肺动脉高压
    val FORM_ID_PAH_CREATE_PATIENT = 8283

    //基本信息
    val FORM_ID_PAH_BASE_INFO = 8282

    //就诊信息
    val FORM_ID_PAH_JIUZHENXINXI = 8284

    //检查信息
    val FORM_ID_PAH_JIANCHAXINXI = 8245

    // 高血压
    //录入患者信息ID-住院申请表单 ID
    val FORM_ID_HYPERGENIC_CREATE_PATIENT = 8386

    //基本信息
    val FORM_ID_HYPERGENIC_BASE_INFO = 8349

    //检查信息
    val FORM_ID_HYPERGENIC_JIANCHAXINXI = 8359

    //危险因素评估
    val FORM_ID_HYPERGENIC_FXPG = 8369

    //既往史表单
    val FORM_ID_HYPERGENIC_JWS = 8357

    /**
     * Same value 8359 as FORM_ID_HYPERGENIC_JIANCHAXINXI; both names point at one form.
     */
    val FORM_ID_HYPERGENIC_TGJSC = 8359

    //生活方式表单
    val FORM_ID_HYPERGENIC_SHFS = 8350

    //家族史表单
    val FORM_ID_HYPERGENIC_JZS = 8351

    //实验室检查表单
    val FORM_ID_HYPERGENIC_SYSJC = 8360

    //脑水肿
    //录入患者信息ID-住院申请表单 ID
    val FORM_ID_BRAINEDMEA_CREATE_PATIENT = 8472

    //基本信息
    val FORM_ID_BRAINEDMEA_BASE_INFO = 8473

    //检查信息
    val FORM_ID_BRAINEDMEA_JIANCHAXINXI = 8476


    //急性高原病
    //录入患者信息ID-住院申请表单 ID
    val FORM_ID_ACUTE_ALTITUDE_CREATE_PATIENT = 8485

    //基本信息
    val FORM_ID_ACUTE_ALTITUDE_BASE_INFO = 8486

    //检查信息
    val FORM_ID_ACUTE_ALTITUDE_JIANCHAXINXI = 8496

    //卒中慢性病随访

    //录入患者信息ID
    val FORM_ID_STROKE_CREATE_PATIENT = 8656

    //卒中慢性病筛查_检查表单
    val FORM_ID_STROKE_SCREENING_TGJSC = 8601
}
