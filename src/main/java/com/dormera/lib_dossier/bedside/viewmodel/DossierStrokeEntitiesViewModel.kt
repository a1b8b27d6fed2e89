/*
 * Adds stroke entity counts to the entity list ViewModel. The LiveData starts with a default
 * DossierStrokeEntityCountInfo, so observers receive a non-null value right away.
 */
package com.dormera.lib_dossier.bedside.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityCountInfo
import com.dormera.lib_dossier.entity.viewmodel.DossierEntitiesViewModel

class DossierStrokeEntitiesViewModel(systemId: String, pagerCount: Int) : DossierEntitiesViewModel(systemId, pagerCount) {
    val entityCountLiveData =
        MutableLiveData<DossierStrokeEntityCountInfo>(DossierStrokeEntityCountInfo())


}
