/*
 * Builds a DossierStrokeEntityCollectViewModel from the given form ids. Whatever model class is
 * asked for, create returns that model with an unchecked cast to T.
 */
package com.dormera.lib_dossier.bedside.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DossierStoreEntityCollectViewModelFactory(
    private val formIds: ArrayList<String>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return DossierStrokeEntityCollectViewModel(formIds) as T
    }
}
