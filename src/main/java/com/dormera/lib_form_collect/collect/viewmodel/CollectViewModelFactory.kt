/*
 * Supplies ViewModelProvider with a CollectViewModel built from the given form ids and repository,
 * unchecked-cast to whatever class was requested.
 */
package com.dormera.lib_form_collect.collect.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormera.lib_form_collect.repository.FormRepository

@Suppress("UNCHECKED_CAST")
class CollectViewModelFactory(private val formIds: ArrayList<String>,private val repository: FormRepository) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T = CollectViewModel(formIds,repository) as T
}
