/*
 * Holds one patient case record as Gson reads it from JSON, with every field a nullable String
 * that defaults to null, so a key absent from the payload leaves its property null. Properties
 * with @SerializedName take their JSON key from the annotation, such as "Case_ID" filling case_ID,
 * while the rest are matched by their own names as written.
 */
package com.dormera.lib_dossier.patient.model

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * which Gson can use when building instances. Equality and copy cover all 35 properties, and
 * dates, times and age stay unparsed strings.
 */
data class BedsideEntity(
    @SerializedName("Diagnosis_Code") var diagnosis_Code: String? = null,
    var Diagnosis_Name: String? = null,
    @SerializedName("Episode_ID") var episode_ID: String? = null,
    var Visit_ID: String? = null,
    var AdmissionDate: String? = null,
    var UID: String? = null,
    @SerializedName("Age") var age: String? = null,
    var Birth_Date: String? = null,
    @SerializedName("Sex_Code") var sex_Code: String? = null,
    var Sex_Name: String? = null,
    @SerializedName("EntityID") var entityID: String? = null,
    var SystemID: String? = null,
    var UUCODE: String? = null,
    var UUNAME: String? = null,
    @SerializedName("Case_ID") var case_ID: String? = null,
    var CreatorID: String? = null,
    var CreatorName: String? = null,
    var ID_Presence: String? = null,
    var Patient_ID: String? = null,
    var ProjectID: String? = null,
    @SerializedName("Name") var name: String? = null,
    @SerializedName("Status") var status: String? = null,
    var Source: String? = null,
    @SerializedName("CreateTime") var createTime: String? = null,
    var Health_Care_Facility: String? = null,
    @SerializedName("Risk_Factor") var risk_Factor: String? = null,
    var Separation_Time: String? = null,
    var Follow_Visit_Name: String? = null,
    var Source_Case_ID: String? = null,
    var Source_Type: String? = null,
    var IS_OverTime_Code: String? = null,
    @SerializedName("Follow_Visit_Time") var follow_Visit_Time: String? = null,
    @SerializedName("Validity_End_DateTime") var validity_End_DateTime: String? = null,
    @SerializedName("Validity_Start_DateTime") var validity_Start_DateTime: String? = null,
    @SerializedName("Inquiry_Start_Time") var inquiry_Start_Time: String? = null
)
