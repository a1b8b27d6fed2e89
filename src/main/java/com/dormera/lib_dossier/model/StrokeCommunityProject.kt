/*
 * Singleton DossierProject built from the PROJECT_ID_STROKE_COMMUNITY code and its matching name.
 */
package com.dormera.lib_dossier.model

object StrokeCommunityProject : DossierProject(PROJECT_ID_STROKE_COMMUNITY, PROJECT_NAME_STROKE_COMMUNITY)
