/*
 * Builds a DossierStrokeEntitiesViewModel from a system id and a pager count. Create ignores the
 * requested class and returns that model with an unchecked cast to T.
 */
package com.dormera.lib_dossier.bedside.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DossierStrokeEntitiesViewModelFactory(
    private val systemId: String,
    private val pagerCount: Int
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return DossierStrokeEntitiesViewModel(systemId, pagerCount) as T
    }
}
