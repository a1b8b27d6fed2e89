/*
 * Carries the fields of a patient-creation request, including the current case's form data as a
 * single string.
 */
package com.dormera.lib_dossier.patient.model.request

/**
 * Only uuName, projectID and Attending_Unit accept null; every other field has no default and must
 * be given.
 */
data class CreatePatientRequestData (

    var account:String,
    var uuCode:String,//机构code
    var uuName:String?,//机构名称
    var uName:String,//注册人uname
    var projectID:String?,//项目ID（系统配置）
    var formData:String,//当前病例信息
    var systemID:String,
    var source_Type:String,//来源
    var source_Case_ID:String,
    var Separation_Time:String,
    var Attending_Unit:String?//当前操作医师所属机构code
)
