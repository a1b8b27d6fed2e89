/*
 * Singleton DossierProject built from the PROJECT_ID_STROKE_INHOSPITAL code and its matching name.
 */
package com.dormera.lib_dossier.model

object StrokeInhospitalProject : DossierProject(PROJECT_ID_STROKE_INHOSPITAL, PROJECT_NAME_STROKE_INHOSPITAL)
