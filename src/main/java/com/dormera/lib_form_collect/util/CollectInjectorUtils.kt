/*
 * Wires the collect screens: each view-model factory gets the FormRepository obtained through
 * FormRepository.getInstance on CollectApiManager's apiService.
 */
package com.dormera.lib_form_collect.util

import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModelFactory
import com.dormera.lib_form_collect.network.CollectApiManager
import com.dormera.lib_form_collect.repository.FormRepository

/**
 * Builds the form collection's view-model factories and repository.
 */
object CollectInjectorUtils {

    fun getFormRepository(): FormRepository = FormRepository.getInstance(CollectApiManager.apiService)

    /**
     * Each call returns a new factory bound to the given form ids.
     */
    fun provideCollectViewModelFactory(formIds: ArrayList<String>): CollectViewModelFactory =
        CollectViewModelFactory(formIds, getFormRepository())
}
