/*
 * Builds a DossierFileUploadViewModel from the given form ids. Whatever class is asked for, create
 * returns that view model with an unchecked cast to T.
 */
package com.dormera.lib_dossier.bedside.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DossierFileUpLoadModelFactory(
    private val formIds: ArrayList<String>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return DossierFileUploadViewModel(formIds) as T
    }
}
