/*
 * Singleton DossierProject built from the PROJECT_ID_PAH code and its matching name.
 */
package com.dormera.lib_dossier.model

object PAHProject : DossierProject(PROJECT_ID_PAH, PROJECT_NAME_PAH)
