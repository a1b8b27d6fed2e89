package com.dormera.lib_form_collect.collect.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the single-form test screen's CustomCollectViewModel (CollectViewModelFactory always
 * builds a plain CollectViewModel).
 */
@Suppress("UNCHECKED_CAST")
class CustomCollectViewModelFactory(private val formIds: ArrayList<String>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CustomCollectViewModel(formIds) as T
}
