/*
 * Singleton DossierProject built from the PROJECT_ID_HYPERGENIC code and its matching name.
 */
package com.dormera.lib_dossier.model

object HypergenicProject: DossierProject(PROJECT_ID_HYPERGENIC, PROJECT_NAME_HYPERGENIC)
