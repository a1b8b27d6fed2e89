/*
 * Singleton DossierProject built from the PROJECT_ID_OPREATION_INFO code and its matching name.
 */
package com.dormera.lib_dossier.model

object OPREATION_INFOProject : DossierProject(PROJECT_ID_OPREATION_INFO, PROJECT_NAME_OPREATION_INFO)
