/*
 * Singleton DossierProject built with the code "P09" and the acute altitude reaction registry
 * name.
 */
package com.dormera.lib_dossier.model

object AcuteAltitudeReactionProject : DossierProject("P09", "急性高原反应登记")
