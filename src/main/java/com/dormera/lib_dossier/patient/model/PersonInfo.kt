/*
 * Holds a person's identity and contact details as mutable strings that all default to null, so
 * any subset may be filled.
 */
package com.dormera.lib_dossier.patient.model

data class PersonInfo(
    var Name : String?=null,
    var Sex_Name:String?=null,
    var Age:String?=null,
    var Nationality_Name:String?=null,
    var ID_Number:String?=null,
    var Patient_ID:String?=null,
    var Tel_No:String?=null
)
