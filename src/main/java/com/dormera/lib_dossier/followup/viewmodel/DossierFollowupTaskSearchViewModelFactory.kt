/*
 * Builds a DossierFollowupTaskSearchViewModel for one system id. Create ignores the requested
 * class and returns that model with an unchecked cast to T.
 */
package com.dormera.lib_dossier.followup.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DossierFollowupTaskSearchViewModelFactory(
    private val systemId: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return DossierFollowupTaskSearchViewModel(systemId) as T
    }
}
