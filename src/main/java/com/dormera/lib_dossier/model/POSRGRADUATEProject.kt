/*
 * Singleton DossierProject built from the PROJECT_ID_POSRGRADUATE code and its matching name.
 */
package com.dormera.lib_dossier.model

object POSRGRADUATEProject : DossierProject(PROJECT_ID_POSRGRADUATE, PROJECT_NAME_POSRGRADUATE)
