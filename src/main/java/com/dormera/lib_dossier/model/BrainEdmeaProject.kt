/*
 * Singleton DossierProject built with the code "P08" and the brain edema registry name.
 */
package com.dormera.lib_dossier.model

object BrainEdmeaProject : DossierProject("P08", "脑水肿登记")
