/*
 * Lets ViewModelProvider create a ScoreDetailViewModel with the form id, entity id and repository
 * this factory holds.
 */
package com.dormera.lib_scoring_tool.score.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormera.lib_scoring_tool.core.repository.ScoreRepository

class ScoreDetailViewModelFactory(
    private val formId: Int, private val entityId: String,
    private val repository: ScoreRepository
) : ViewModelProvider.Factory {
    /**
     * Returns that view model whatever modelClass is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ScoreDetailViewModel(formId, entityId, repository) as T
    }
}
