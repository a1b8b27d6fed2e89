/*
 * Carries a referral-patient creation request built from a pathology patient's uid.
 */
package com.dormera.lib_dossier.patient.model.request

/**
 * Only UUName may be null.
 */
data class CreateReferralPatientRequestData (

    var account:String,
    var uuCode:String,//机构code
    var UUName:String?,//机构名称
    var caseUid:String//病理患者uid
)
