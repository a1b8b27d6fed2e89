/*
 * Singleton DossierProject built from the PROJECT_ID_ERYTHREMIA code and its matching name.
 */
package com.dormera.lib_dossier.model

object ErythremiaProject : DossierProject(PROJECT_ID_ERYTHREMIA, PROJECT_NAME_ERYTHREMIA)
