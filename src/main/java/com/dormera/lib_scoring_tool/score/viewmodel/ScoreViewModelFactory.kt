/*
 * Builds a ScoreViewModel for one numeric form id and a ScoreRepository. Create ignores the
 * requested class and returns that model with an unchecked cast to T.
 */
package com.dormera.lib_scoring_tool.score.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormera.lib_scoring_tool.core.repository.ScoreRepository

class ScoreViewModelFactory(
    private val formId: Int,
    private val repository: ScoreRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ScoreViewModel(formId, repository) as T
    }
}
