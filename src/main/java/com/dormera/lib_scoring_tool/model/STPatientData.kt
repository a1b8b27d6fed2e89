/*
 * Holds one patient's identity and demographic fields as nullable strings, and adds extensions
 * that turn it into display text or JSON. Sex codes map directly to Chinese labels. Marriage,
 * education, occupation and case-source codes are resolved by looking up the matching
 * TextOptionUtil option list. The class is Serializable, so instances can be passed whole between
 * components.
 */
package com.dormera.lib_scoring_tool.model

import com.google.gson.Gson
import com.dormera.lib_scoring_tool.util.TextOptionUtil
import java.io.Serializable

data class STPatientData(
    //id
    var patient_id: String? = null,
    //名称
    var patient_name: String? = null,
    //性别
    var sex: String? = null,
    //证件号码
    var id_number: String? = null,
    //证件类型
    var id_type: String? = null,
    //出生日期
    var birth_date: String? = null,
    //当前年龄
    var age: String? = null,
    //病案号
    var visit_id: String? = null,
    //联系人电话号码
    var telephone: String? = null,

    //婚姻状况
    var STMarriage: String? = null,
    //文化水平
    var STEducation: String? = null,
    //职业
    var STOccup: String? = null,
    //说明：就诊单位
    var STAttendingUnit: String? = null,
    //病例来源
    var STCaseSource: String? = null,
    //个人标识
    var STPersonUid: String? = null,

    //住院号或就诊号
    var uid: String? = null
) : Serializable

/**
 * A new Gson is built on each call; with no naming annotations, JSON keys match the property
 * names, e.g. patient_id.
 */
fun STPatientData.toJson(): String {
    return Gson().toJson(this)
}

val STPatientData.sexStr: String
    /**
     * The JVM name is renamed because this getter would otherwise compile to the same getSexStr
     * signature as the extension function below.
     */
    @JvmName("sexStrOf")
    get() = getSexStr()

fun STPatientData.getSexStr(): String {
    return if (sex == "1") {
        "男"
    } else if (sex == "2") {
        "女"
    } else {
        // Any other code passes through unchanged, e.g. "0" stays "0"; null gives an empty string.
        sex ?: ""
    }
}

fun STPatientData.getSTMarriageStr(): String {
    // The stored code is matched against the marriage option list; the other three lookups follow
    // the same pattern.
    return TextOptionUtil.getTextByCode(TextOptionUtil.getSTMarriageOptions(), STMarriage)
}

fun STPatientData.getSTEducationStr(): String {
    return TextOptionUtil.getTextByCode(TextOptionUtil.getSTEducationOptions(), STEducation)
}

fun STPatientData.getSTOccupStr(): String {
    return TextOptionUtil.getTextByCode(TextOptionUtil.getSTOccupOptions(), STOccup)
}

fun STPatientData.getSTCaseSourceStr(): String {
    return TextOptionUtil.getTextByCode(TextOptionUtil.getSTCaseSourceOptions(), STCaseSource)
}
