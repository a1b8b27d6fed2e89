@file:JvmName("PatientEntitiesVPAdapterKt")

package com.dormera.lib_dossier.patient.adapter

/**
 * ViewPager2 tab 索引
 */

/**
 * 住院记录
 */
const val PATIENT_IN_HOSPITAL_RECORD_INDEX = 0

/**
 * 随访
 */
const val PATIENT_FOLLOW_UP_INDEX = 1
