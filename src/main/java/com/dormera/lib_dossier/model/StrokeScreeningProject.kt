/*
 * Singleton DossierProject built from the PROJECT_ID_STROKE_SCREENING code and its matching name.
 */
package com.dormera.lib_dossier.model

object StrokeScreeningProject : DossierProject(PROJECT_ID_STROKE_SCREENING, PROJECT_NAME_STROKE_SCREENING)
