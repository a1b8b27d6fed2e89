/*
 * Builds a DossierFollowupEntitiesViewModel from a system id and a pager count. Create ignores the
 * requested class and returns that model with an unchecked cast to T.
 */
package com.dormera.lib_dossier.followup.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DossierFollowupEntitiesViewModelFactory(
    private val systemId: String,
    private val pagerCount: Int
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return DossierFollowupEntitiesViewModel(systemId, pagerCount) as T
    }
}
