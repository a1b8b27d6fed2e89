/*
 * Holds the string keys that tie form view components to their data, along with short name
 * prefixes that select a rendering rule. Every member is a const val, so the Kotlin compiler
 * copies each value into the code that reads it, and changing one means dependent modules must be
 * rebuilt. Several keys reuse the exact value of another key, so any match made by string treats
 * them as one component.
 */
package com.dormera.lib_form_collect.constant

/**
 * 新增表单时需要遵循命名规则
 * 必须是英文大小写，如果多单词，使用_做分割，尽可能简洁，
 * 不同语言界面组件展示的名称和标识名称必须统一，如：中文：身高，英文：height_length
 * 标识用于区分界面组件，不能重复
 */
object CollectFormIdentifierConstant {

    const val FORM_VIEW_IDENTIFIER_DIASTOLIC = "diastolic"
    const val FORM_VIEW_IDENTIFIER_RATE = "rate"


    const val FORM_VIEW_IDENTIFIER_SYSTOLIC = "systolic"

    //体重
    const val FORM_VIEW_IDENTIFIER_WEIGHT = "weight"

    //总费用
    const val FORM_VIEW_IDENTIFIER_TOTAL_COST = "total_cost"

    /**
     * Type prefix: the keys from fcco_opt through fcco_drt below begin with this value followed by
     * an underscore.
     */
    const val FORM_VIEW_TYPE_COUNTABLE_1 = "fcco"


    /**
     * 顶部固定tab采用前缀规则
     */
    const val FC_FORM_IDENTIFIER_PREFIX_FCTAB = "fctab_"



    /**
     * 层级背景渲染FormId规则
     */
    const val FC_FORM_IDENTIFIER_PREFIX_LEVEL_BG = "fclb"



    /**
     * 时间线渲染全局配置
     */
    const val FC_FORM_IDENTIFIER_PREFIX_MULTI = "fcmi"
    const val FC_FORM_IDENTIFIER_FORM_ICON = "fc_form_icon"

    /**
     * Prefix shared by the two fchr_hospitalized_for_stroke keys further down.
     */
    const val FC_FORM_IDENTIFIER_PREFIX_HORIZONTAL_RADIO = "fchr"

    /**
     * 根配置信息
     */
    const val FC_FORM_IDENTIFIER_ROOT = "fcrt_item"


    /**
     * 规则: 模块名称首字母_标识
     */
    //卒中综合征表单
    const val FORM_VIEW_IDENTIFIER_IDNUMBER = "id_number"                        //身份证号
    /**
     * Each of these starts with the fcco value of FORM_VIEW_TYPE_COUNTABLE_1 plus an underscore.
     */
    const val FORM_VIEW_IDENTIFIER_OPT = "fcco_opt"
    const val FORM_VIEW_IDENTIFIER_ONT = "fcco_ont"
    const val FORM_VIEW_IDENTIFIER_MESSURE_VALUE = "fcco_messure_value"
    const val FORM_VIEW_IDENTIFIER_MESSURE_VALUE_1 = "fcco_messure_value_1"
    const val FORM_VIEW_IDENTIFIER_DPT = "fcco_dpt"
    const val FORM_VIEW_IDENTIFIER_DNT = "fcco_dnt"
    const val FORM_VIEW_IDENTIFIER_DRT = "fcco_drt"
    /**
     * The _1 variant differs only by its suffix, so a check on the fchr prefix alone matches both
     * keys.
     */
    const val FORM_VIEW_IDENTIFIER_FCHR_HOSPITALIZED_FOR_STROKE = "fchr_hospitalized_for_stroke"
    const val FORM_VIEW_IDENTIFIER_FCHR_HOSPITALIZED_FOR_STROKE_1 = "fchr_hospitalized_for_stroke_1"


    // 身高
    const val FORM_VIEW_IDENTIFIER_HEIGHT_LENGTH="height_length"

    //基本信息标识
    const val FORM_VIEW_IDENTIFIER_DURATION_OF_CAUSE = "duration_of_cause"
    /**
     * Both aliases equal FORM_VIEW_IDENTIFIER_DURATION_OF_CAUSE, so code comparing against any of
     * the three behaves the same.
     */
    const val FORM_VIEW_IDENTIFIER_FSZ_duration_of_cause = "duration_of_cause"
    const val FORM_VIEW_IDENTIFIER_ACS_duration_of_cause = "duration_of_cause"


    //入院日期（出血）天数
    const val FORM_VIEW_IDENTIFIER_FSZ_admission_date = "admission_date"
    /**
     * Same string as the FSZ key above; the ALS and ICH keys below differ by an uppercase prefix,
     * and Kotlin string comparison is case-sensitive.
     */
    const val FORM_VIEW_IDENTIFIER_ACS_admission_date = "admission_date"
    const val FORM_VIEW_IDENTIFIER_ALS_ADMISSION_DATE = "ALS_admission_date"
    const val FORM_VIEW_IDENTIFIER_ICH_ADMISSION_DATE = "ICH_admission_date"

    //首次步骤执行时间（出血）
    const val FORM_VIEW_IDENTIFIER_ACS_step_performed_datetime = "step_performed_datetime"
    const val FORM_VIEW_IDENTIFIER_ACS_gabg_date_time = "gabg_date_time"
    const val FORM_VIEW_IDENTIFIER_ACS_ppci_date_time = "ppci_date_time"
    /**
     * The AWM and CAS_CEA keys both equal op_dtime, while the FCLB key adds the fclb prefix held
     * by FC_FORM_IDENTIFIER_PREFIX_LEVEL_BG.
     */
    const val FORM_VIEW_IDENTIFIER_AWM_OP_DTIME = "op_dtime"
    const val FORM_VIEW_IDENTIFIER_CAS_CEA_OP_DTIME = "op_dtime"
    const val FORM_VIEW_IDENTIFIER_FCLB_OP_DTIME = "fclb_op_dtime"
    const val FORM_VIEW_IDENTIFIER_ICH_OP_TIME = "ICH_op_time"
    const val FORM_VIEW_IDENTIFIER_UIA_OP_TIME = "UIA_OP_time"
    const val FORM_VIEW_IDENTIFIER_IVT_DATETIME = "IVT_datetime"


    //发病时间（EVT）
    const val FORM_VIEW_IDENTIFIER_DATE_TIME_OF_ONSET = "date_time_of_onset"
    /**
     * The _1 suffix keeps this key apart from date_time_of_onset, which the ACS key below repeats
     * exactly.
     */
    const val FORM_VIEW_IDENTIFIER_DATE_TIME_OF_ONSET_1 = "date_time_of_onset_1"
    const val FORM_VIEW_IDENTIFIER_ACS_date_time_of_onset = "date_time_of_onset"

    //发病时间（其它动脉瘤）
    const val FORM_VIEW_IDENTIFIER_FCLB_EPISODE_ONSET = "fclb_episode_onset"
    /**
     * These three hold one value, hospitalized_date; the three separation keys below likewise
     * share separation_date.
     */
    const val FORM_VIEW_IDENTIFIER_FSZ_hospitalized_date = "hospitalized_date"
    const val FORM_VIEW_IDENTIFIER_ACS_hospitalized_date = "hospitalized_date"
    const val FORM_VIEW_IDENTIFIER_HOSPITALIZED_DATE = "hospitalized_date"
    const val FORM_VIEW_IDENTIFIER_FSZ_separation_date = "separation_date"
    const val FORM_VIEW_IDENTIFIER_ACS_separation_date = "separation_date"
    const val FORM_VIEW_IDENTIFIER_SEPARATION_DATE = "separation_date"

    //再通时间（其它动脉瘤）
    const val FORM_VIEW_IDENTIFIER_FCLB_REVASCULARIZATION_TIME = "fclb_revascularization_time"


    // NIHSS
    const val FORM_VIEW_IDENTIFIER_NIHSS_score_24h_IVT = "NIHSS_score_24h_IVT"
    /**
     * The IVT and EVT variants differ only in their last segment.
     */
    const val FORM_VIEW_IDENTIFIER_NIHSS_score_24h_EVT = "NIHSS_score_24h_EVT"
    const val FORM_VIEW_IDENTIFIER_MRS_SCORE = "mrs_score"

    //NIHSS 合计
    const val FORM_VIEW_IDENTIFIER_NIHSS_TOTAL_SCORE = "NIHSS_total_score"

    //六分钟步行试验
    const val FORM_VIEW_IDENTIFIER_BEFORE_WALK = "before_walk"

    //卒中
    const val FORM_VIEW_IDENTIFIER_NIHSS_SCORE_PRE_IVT = "NIHSS_score_pre_IVT"

    const val FORM_VIEW_IDENTIFIER_AFTER_WALK = "after_walk"

    const val FORM_VIEW_IDENTIFIER_SIX_MINITE_WALK = "six_minite_walk"

    //卒中- 静脉溶栓
    const val FORM_VIEW_IDENTIFIER_NIHSS_SCORE_INSTANTLY_IVT = "NIHSS_score_instantly_IVT"

    /**
     * Differs from NIHSS_score_24h_IVT only by letter case; since string equality is
     * case-sensitive, the two are separate keys.
     */
    const val FORM_VIEW_IDENTIFIER_nihss_score_24h_ivt = "nihss_score_24h_ivt"

    const val FORM_VIEW_IDENTIFIER_NIHSS_score_pre_EVT = "NIHSS_score_pre_EVT"

    //卒中- 静脉溶栓术前、取栓术前
    const val FORM_VIEW_IDENTIFIER_NIHSS_SCORE = "nihss_score"

    //基本信息
    const val FORM_VIEW_IDENTIFIER_AGE = "age"

    //卒中-取栓

    const val FORM_VIEW_IDENTIFIER_fclb_NIHSS_score_instantly_EVT =
        "fclb_NIHSS_score_instantly_EVT"

    //卒中- 取栓术后
    const val FORM_VIEW_IDENTIFIER_NIHSS_score_72_EVT = "NIHSS_score_7±2_EVT"

    //日常生活活动能力评分
    const val FORM_VIEW_IDENTIFIER_BI_SCORE = "BI_score"

    //卒中-GCS
    const val FORM_VIEW_IDENTIFIER_GCS_SCORE = "gcs_score"
    /**
     * Distinct from gcs_score both by letter case and by the _total suffix.
     */
    const val FORM_VIEW_IDENTIFIER_GCS_TOTAL_SCORE = "GCS_total_score"

    //卒中认知功能测试(MMSE)
    const val FORM_VIEW_IDENTIFIER_MMSE_SCORE = "MMSE_score"

    //卒中-mRS 合计
    const val FORM_VIEW_IDENTIFIER_MRS_TOTAL_SCORE = "MRS_total_score"

    //卒中- 穿刺时间
    const val FORM_VIEW_IDENTIFIER_PUNCTURE_TIME = "puncture_time"

    const val FORM_VIEW_IDENTIFIER_TEL_NO_1 = "tel_no_1"

    /**
     * The constant named _2 holds tel_no with no suffix, while the _1 constant above carries the
     * suffix in its value.
     */
    const val FORM_VIEW_IDENTIFIER_TEL_NO_2 = "tel_no"

    const val FORM_VIEW_IDENTIFIER_UNSTRUCTURED_TELECOMS = "unstructured_telecoms"

}
