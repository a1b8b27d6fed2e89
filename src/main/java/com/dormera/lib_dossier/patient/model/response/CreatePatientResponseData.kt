/*
 * Nullable ids read from the A00017 reply; any may come back null.
 */
package com.dormera.lib_dossier.patient.model.response

data class CreatePatientResponseData(
    var entityId :String?,
    var patientUid :String?,
    var caseUid :String?,
)
