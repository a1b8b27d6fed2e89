/*
 * Tab position constants, used as the page keys by the in-hospital patient pager.
 */
@file:JvmName("DossierSZCloudInHospitalPatientVPAdapterKt")

package com.dormera.lib_dossier.szcloud_import.adapter

const val DOSSIER_SZCLOUD_IN_HOSPITAL_PATIENT_UN_IMPORT = 0

const val DOSSIER_SZCLOUD_IN_HOSPITAL_PATIENT_IMPORT = 1
