/*
 * Declares an event class whose constructor accepts an optional uid string.
 */
package com.dormera.lib_dossier.patient.model.event

class DossierPatientCreateEvent(uid:String="")
