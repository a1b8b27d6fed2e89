package com.dormera.lib_dossier.patient.model

/**
 * Every field is a nullable String defaulting to null, so an instance can be built with no
 * arguments and any field may be missing. Dates, ages and codes stay unparsed text. Equality and
 * hashCode cover all fields, so changing one alters both.
 */
data class BedsideEntity(
    var Diagnosis_Code: String? = null,
    var Diagnosis_Name: String? = null,
    var Episode_ID: String? = null,
    var AdmissionDate: String? = null,
    var UID: String? = null,
    var Age: String? = null,
    var Birth_Date: String? = null,
    var Sex_Code: String? = null,
    var Sex_Name: String? = null,
    var EntityID: String? = null,
    var SystemID: String? = null,
    var UUCODE: String? = null,
    var UUNAME: String? = null,
    var Case_ID: String? = null,
    var CreatorID: String? = null,
    var CreatorName: String? = null,
    var ID_Presence: String? = null,
    var Patient_ID: String? = null,
    var ProjectID: String? = null,
    var Name: String? = null,
    var Status: String? = null,
    var Source: String? = null,
    var CreateTime: String? = null,
    var Health_Care_Facility: String? = null,
    var Risk_Factor: String? = null,
    var Separation_Time: String? = null,
    var Follow_Visit_Name: String? = null,
    var Source_Case_ID: String? = null,
    var Source_Type: String? = null,
    var IS_OverTime_Code: String? = null,
    var Follow_Visit_Time: String? = null,
    var Validity_End_DateTime: String? = null,
    var Validity_Start_DateTime: String? = null,
    var Inquiry_Start_Time: String? = null
)
