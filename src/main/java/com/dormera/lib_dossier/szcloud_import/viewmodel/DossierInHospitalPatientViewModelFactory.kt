/*
 * Supplies DossierInHospitalPatientViewModel to ViewModelProvider, passing on the stored systemId
 * and hospitalType. The new instance is cast unchecked to the requested type T.
 */
package com.dormera.lib_dossier.szcloud_import.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DossierInHospitalPatientViewModelFactory(
    private val systemId: String,
    private val hospitalType: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel>create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return DossierInHospitalPatientViewModel(systemId, hospitalType) as T
    }
}
