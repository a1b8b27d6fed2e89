/*
 * Event object holding a status and a case UID, either of which may be null.
 */
package com.dormera.lib_dossier.entity.model.event

class DossierEntityDeletedEvent(val status: String?, val caseUID: String?)
