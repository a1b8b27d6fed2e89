/*
 * Builds an STPatientViewModel on the given STPatientRepository. Whatever class is asked for,
 * create returns that model with an unchecked cast to T.
 */
package com.dormera.lib_scoring_tool.patient.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormera.lib_scoring_tool.patient.repository.STPatientRepository

class STPatientViewModelFactory(
    private val repository: STPatientRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return STPatientViewModel(repository) as T
    }
}
