/*
 * Holds a patient's card display fields. Every property is a nullable var that defaults to null,
 * so any subset can be set.
 */
package com.dormera.lib_dossier.patient.model

data class PatientCardModel(
    /**
     * 姓名
     */
    var name: String? = null,

    /**
     * 性别
     */
    var sex: String? = null,

    /**
     * 年龄
     */
    var age: String? = null,

    /**
     * 国籍
     */
    var nationality: String? = null,

    /**
     * 证件类型&证件号码
     */
    var id: String? = null,

    /**
     * 患者档案Id
     */
    var patientId: String? = null,

    /**
     * 手机号码
     */
    var phoneNumber: String? = null
)
