/*
 * Holds one stroke dossier record as a mutable bean whose nullable string fields carry patient,
 * visit, diagnosis, risk, follow-up, consent and report data, next to UI state such as the SELECT
 * checkbox flag and doShowType. It implements MultiItemEntity, so a multi-type list adapter reads
 * itemType, derived from TYPE, to choose a row layout. Equality and hashing rest on UID alone, so
 * lists and sets treat records with the same UID as one. Top-level constants give shared codes for
 * report state, baseline versus follow-up, and entity versus task display.
 */
package com.dormera.lib_dossier.bedside.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * = 卒中  数据实体
 */
class DossierStrokeEntity : MultiItemEntity {
    /**
     * UID
     */
    var UID: String? = null
    /**
     * 病历id
     */
    var CASE_ID: String? = null
    /**
     * 就诊id
     */
    var VISIT_ID: String? = null
    /**
     * 项目id
     */
    var PROJECTID: String? = null
    /**
     * 系统id
     */
    var SYSTEMID: String? = null
    /**
     * 患者id
     */
    var PATIENT_ID: String? = null
    /**
     * 就诊次数
     */
    var EPISODE_ID: String? = null

    /**
     * 住院号/门诊号
     */
    var SOURCE_CASE_ID: String? = null
    /**
     * 数据来源(住院来源、门诊来源)
     */
    var SOURCE: String? = null
    /**
     * 数据来源类型
     */
    var SOURCE_TYPE: String? = null
    /**
     * 手术名称
     */
    var OPERATIONNAME: String? = null

    /*********** 患者基本信息 start*/
    /**
     * 手术名称
     */
    var PROCEDURE_NAME: String? = null

    /**
     * 姓名
     */
    var NAME: String? = null
    /**
     * 性别码
     */
    var SEX_CODE: String? = null
    /**
     * 性别名称
     */
    var SEX_NAME: String? = null
    /**
     * 身份证
     */
    var ID_NUMBER: String? = null
    /**
     * 出生日期
     */
    var BIRTH_DATE: String? = null
    /**
     * 年龄
     */
    var AGE: String? = null

    /*********** 患者基本信息 end*/

    /**
     * 判断状态码
     */
    var STATUS: String? = null



    /**
     * 展示样式
     */
    var doShowType: Int = 0
    /**
     * 就诊类型
     */
    var TYPE: String? = null
    /**
     * 签名时间
     */
    var CREATETIME: String? = null
    /**
     * 数据上报状态CSDC
     */
    var REPORTED_STATUS_CSDC_CODE: String? = null
    /**
     * 上报类型
     */
    var REPORTTYPE: Int = 0

    /**
     * 隐私协议范围的类型标识
     */
    var ID_PRESENCE: String? = null

    /**
     * 顺序号，这里只用作排序
     */
    var PagerAutoRowNumber = 0
    /**
     * 主要诊断编码
     */
    var DIAGNOSIS_CODE: String? = null
    /**
     * 主要诊断名称
     */
    var DIAGNOSIS_NAME: String? = null
    /**
     * 医疗机构
     */
    var HEALTH_CARE_FACILITY: String? = null
    /**
     * (住院)入院日期    (门诊)挂号时间
     */
    var ADMISSIONDATE: String? = null
    /**
     * (住院)出院日期   (门诊)开方时间
     */
    var SEPARATION_TIME: String? = null

    /**
     * 是否超时编码
     */
    var IS_OVERTIME_CODE: String? = null
    /**
     * 是否超时
     */
    var IS_OVERTIME_NAME: String? = null

    /**
     * 随访时间
     */
    var FOLLOW_VISIT_TIME: String? = null
    /**
     * 随访人员姓名
     */
    var FOLLOW_VISIT_NAME: String? = null

    /**
     * 随访计划时间
     */
    var FOLLOW_VISIT_SCHEDULED_TIME: String? = null
    /**
     * 主要卒中危险因素编码
     */
    var MS_RISK_FACTOR_CODE: String? = null
    /**
     * 主要卒中危险因素
     */
    var MS_RISK_FACTOR_NAME: String? = null
    /**
     * 风险分层编码
     */
    var RISKSCALE_CODE: String? = null
    /**
     * 风险分层
     */
    var RISKSCALE_NAME: String? = null
    /**
     * 危险因素
     */
    var RISK_FACTOR: String? = null
    /**
     * 危险因素编码
     */
    var RISK_FACTOR_CODE: String? = null
    /**
     * 危险因素名称
     */
    var RISK_FACTOR_NAME: String? = null

    /**
     * 本次问询发起时间
     */
    var INQUIRY_START_TIME: String? = null
    /**
     * 对象唯一标识
     */
    var ENTITYID: String? = null
    /**
     * 创医院编码
     */
    var UUCODE: String? = null
    /**
     * 创医院名
     */
    var UUNAME: String? = null
    /**
     * 签名用户ID
     */
    var CREATORID: String? = null
    /**
     * 签名姓名
     */
    var CREATORNAME: String? = null

    /**
     * 转入本科标签
     */
    var TRANSFER_PATIENT_LABEL: String? = null
    /**
     * 隐私协议有效期 开始时间
     */
    var VALIDITY_START_DATETIME: String? = null
    /**
     * 隐私协议有效期 结束时间
     */
    var VALIDITY_END_DATETIME: String? = null

    /**
     * 复选框是否被选中
     */
    var SELECT: Boolean = false

    /**
     * Maps TYPE to the row type a multi-item adapter uses to pick a layout: "1" gives 2, "2" gives
     * 3, and any other value, null included, falls back to the default 2. The local variable
     * already starts at 2, so the "1" branch leaves it unchanged.
     */
    override val itemType: Int
        get() {
            var itemType = 2
            if (TYPE == "1") {
                itemType = 2
            } else if (TYPE == "2") {
                itemType = 3
            }
            return itemType
        }

    // 两个实体仅按 UID 判等
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using an is check means a subclass instance never
        // equals a DossierStrokeEntity, even with the same UID.
        if (javaClass != other?.javaClass) return false
        other as DossierStrokeEntity
        // Only UID is compared, and every other field may differ. Two entities whose UID are both
        // null count as equal.
        if (UID != other.UID) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes the same single field that equals compares, so equal entities always get the same
        // hash code; a null UID hashes to 0.
        return UID?.hashCode() ?: 0
    }
}

/**
 * 存储类型         0未上报、1已上报
 */
const val DO_ENTITY_TYPE_NO_REPORT = 0
/**
 * Report state codes: 0 means not reported and 1 means reported.
 */
const val DO_ENTITY_TYPE_REPORT = 1

/**
 * 实体类型         1 基线、2 随访
 */
const val DO_ENTITY_TYPE_BASELINE = 1
/**
 * Entity kind codes: 1 is a baseline record and 2 is a follow-up record.
 */
const val DO_ENTITY_TYPE_FOLLOWUP = 2

/**
 * 显示类别 0 实体  1任务
 */
const val DO_ENTITY_SHOW_TYPE_ENTITY = 0
/**
 * doShowType starts at 0, the same value as DO_ENTITY_SHOW_TYPE_ENTITY.
 */
const val DO_ENTITY_SHOW_TYPE_TASK = 1


/**
 * The three status constants below are marked deprecated, so each use draws a compiler warning.
 */
@Deprecated("过时")
const val DOSSIER_STROKE_ENTITY_STATUS_ALL = -100
@Deprecated("过时")
const val DOSSIER_STROKE_ENTITY_STATUS_UN_COMPLETE = 0
@Deprecated("过时")
const val DOSSIER_STROKE_ENTITY_STATUS_COMPLETED = 2
