/*
 * Holds LiveData for one systemId and hospitalType. Entity counts start as a default
 * DossierStrokeEntityCountInfo, while the change signal has no value, so its observers get nothing
 * until one is set.
 */
package com.dormera.lib_dossier.szcloud_import.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityCountInfo

class DossierInHospitalPatientViewModel(
    val systemId: String,
    val hospitalType: String
) : ViewModel() {
    // 实体人数-表数据
    val entityCountLiveData = MutableLiveData<DossierStrokeEntityCountInfo>(
        DossierStrokeEntityCountInfo()
    )
    // 实体数据-有变更
    val entityDataChangedLiveData = MutableLiveData<Int>()
}
