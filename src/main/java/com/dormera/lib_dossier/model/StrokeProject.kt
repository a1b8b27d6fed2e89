/*
 * Singleton DossierProject built from the PROJECT_ID_STROKE code and its matching name.
 */
package com.dormera.lib_dossier.model

object StrokeProject : DossierProject(PROJECT_ID_STROKE, PROJECT_NAME_STROKE)
