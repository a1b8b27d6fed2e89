/*
 * Singleton DossierProject built with the code "P02" and the name "ACS".
 */
package com.dormera.lib_dossier.model

object ACSProject : DossierProject("P02", "ACS")
