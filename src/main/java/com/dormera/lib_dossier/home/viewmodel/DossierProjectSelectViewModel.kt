/*
 * Provides a fixed list of project codes and names, exposed read-only so that only this class can
 * change it. initAllProject builds the list of twelve entries and publishes it synchronously.
 */
package com.dormera.lib_dossier.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dormera.lib_dossier.home.model.DossierProjectBean

class DossierProjectSelectViewModel : ViewModel() {

    /**
     * The mutable backing field stays private, and the view observes only the LiveData type.
     */
    private val _projectSelectListLiveData = MutableLiveData<ArrayList<DossierProjectBean>>()
    val projectSelectListLiveData: LiveData<ArrayList<DossierProjectBean>> =
        _projectSelectListLiveData

    /**
     * Assigning value requires the main thread, which holds when the fragment calls this from
     * initData. Each call publishes a new list instance. The codes are not consecutive.
     */
    fun initAllProject() {
        val list = ArrayList<DossierProjectBean>().apply {
            add(DossierProjectBean("P01", "脑卒中"))
            add(DossierProjectBean("P02", "ACS"))
            add(DossierProjectBean("P03", "红细胞增多症"))
            add(DossierProjectBean("P04", "肺水肿"))
            add(DossierProjectBean("P05", "肺动脉高压"))
            add(DossierProjectBean("P06", "高原病高危筛查"))
            add(DossierProjectBean("P08", "脑水肿登记"))
            add(DossierProjectBean("P09", "急性高原反应登记"))
            add(DossierProjectBean("P14", "卒中住院登记"))
            add(DossierProjectBean("P15", "卒中门诊筛查"))
            add(DossierProjectBean("P16", "卒中社区筛查"))
            add(DossierProjectBean("P17", "免疫"))
        }

        _projectSelectListLiveData.value = list
    }
}
