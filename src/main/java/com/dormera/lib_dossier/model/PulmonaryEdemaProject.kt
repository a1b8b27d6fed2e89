/*
 * Singleton DossierProject built from the PROJECT_ID_PULMONARY_EDEMA code and its matching name.
 */
package com.dormera.lib_dossier.model

object PulmonaryEdemaProject : DossierProject(PROJECT_ID_PULMONARY_EDEMA, PROJECT_NAME_PULMONARY_EDEMA)
