/*
 * Builds a DossierCreatePatientViewModel from the given form ids. Create ignores the requested
 * class and returns that model with an unchecked cast to T.
 */
package com.dormera.lib_dossier.patient.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DossierCreatePatientViewModelFactory(
    private val formIds: ArrayList<String>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return DossierCreatePatientViewModel(formIds) as T
    }
}
