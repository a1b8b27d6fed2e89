/*
 * Four identifiers that getPatientDetail serializes to JSON, keyed by property name.
 */
package com.dormera.lib_dossier.patient.model.request

data class PatientDetailRequestData(
    var account:String,
    var uuCode:String,
    var patientUid:String,
    var projectID:String,
)
