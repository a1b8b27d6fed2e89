package com.dormera.lib_dossier.patient.model

/**
 * 所有的记录
 */
data class PatientDetailBean(
    /**
     * 个人信息
     */
    var personInfo: PersonInfo? = null,

    /**
     * 住院记录
     */
    var caseList: ArrayList<BedsideEntity>? = null,

    /**
     * 随访记录
     */
    var followupList: ArrayList<BedsideEntity>? = null
)
