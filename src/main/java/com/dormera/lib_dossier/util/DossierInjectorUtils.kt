/*
 * Hands out ViewModel factories and the form repository so screens do not construct them directly.
 * Each provide method builds a fresh factory from the screen's arguments (form ids, systemId,
 * hospitalType or pagerCount) and passes them through unchanged. Nothing is cached or shared
 * between calls here. getFormRepository connects the repository to CollectApiManager's apiService.
 */
package com.dormera.lib_dossier.util

import com.dormera.lib_dossier.bedside.viewmodel.DossierFileUpLoadModelFactory
import com.dormera.lib_dossier.bedside.viewmodel.DossierStoreEntityCollectViewModelFactory
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntitiesViewModelFactory
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntityListViewModelFactory
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntitySearchViewModelFactory
import com.dormera.lib_dossier.followup.viewmodel.DossierFollowupEntitiesViewModelFactory
import com.dormera.lib_dossier.followup.viewmodel.DossierFollowupTaskSearchViewModelFactory
import com.dormera.lib_dossier.patient.viewmodel.DossierCreatePatientViewModelFactory
import com.dormera.lib_dossier.szcloud_import.viewmodel.DossierInHospitalImportSearchViewModelFactory
import com.dormera.lib_dossier.szcloud_import.viewmodel.DossierInHospitalPatientListViewModelFactory
import com.dormera.lib_dossier.szcloud_import.viewmodel.DossierInHospitalPatientViewModelFactory
import com.dormera.lib_form_collect.network.CollectApiManager
import com.dormera.lib_form_collect.repository.FormRepository

import java.util.ArrayList

/**
 * 给ViewModel提供Repository对象
 */
object DossierInjectorUtils {

    /**
     * Every call goes through FormRepository.getInstance with the same apiService, so that method
     * decides whether a repository is reused.
     */
    fun getFormRepository(): FormRepository {
        return FormRepository.getInstance(CollectApiManager.apiService)
    }

    /**
     * 创建随访病人的ViewModel
     */
    fun provideDossierCreatePatientViewModelFactory(formIds: ArrayList<String>): DossierCreatePatientViewModelFactory {
        return DossierCreatePatientViewModelFactory(formIds)
    }

    /**
     * 文件上传的ViewModel
     */
    fun provideDossierFileUploadViewModelFactory(formIds: ArrayList<String>): DossierFileUpLoadModelFactory {
        return DossierFileUpLoadModelFactory(formIds)
    }

    /**
     * 采集任务的ViewModel，需要传formId
     */
    fun provideDossierBedsideCollectViewModelFactory(formIds: ArrayList<String> = arrayListOf()): DossierStoreEntityCollectViewModelFactory {
        // With the default empty list the factory receives no form ids, unlike the create-patient
        // and upload factories, where the caller must supply the list.
        return DossierStoreEntityCollectViewModelFactory(formIds)
    }

    /**
     * 卒中生命体征数据查看页的ViewModel工厂,因为需要传systemId，进入的页数
     */
    fun provideDossierStrokeEntitiesViewModelFactory(systemId: String, pagerCount: Int): DossierStrokeEntitiesViewModelFactory {
        // pagerCount is passed on as given, with no range check here.
        return DossierStrokeEntitiesViewModelFactory(systemId, pagerCount)
    }

    /**
     * 卒中生命体征数据录入页的ViewModel工厂,因为需要传systemId
     */
    fun provideDossierStrokeEntityListViewModelFactory(systemId: String): DossierStrokeEntityListViewModelFactory {
        return DossierStrokeEntityListViewModelFactory(systemId)
    }

    /**
     * 卒中生命体征数据搜索页的ViewModel工厂,因为需要传systemId
     */
    fun provideDossierStrokeEntitySearchViewModelFactory(systemId: String): DossierStrokeEntitySearchViewModelFactory {
        // The stroke search, entry-list and entities factories are all keyed by systemId; only the
        // entities one also takes pagerCount.
        return DossierStrokeEntitySearchViewModelFactory(systemId)
    }

    /**
     * 吸収住院病人列表Fragment的ViewModel工厂,因为需要传systemId和住院类型hospitalType
     */
    fun provideDossierSZCloudInHospitalPatientListFragmentViewModelFactory(systemId: String, hospitalType: String): DossierInHospitalPatientListViewModelFactory {
        // This returns the list-fragment factory.
        // provideDossierSZCloudInHospitalPatientListViewModelFactory below has a near-identical
        // name but returns DossierInHospitalPatientViewModelFactory, so choose by the return type
        // you need.
        return DossierInHospitalPatientListViewModelFactory(systemId, hospitalType)
    }

    /**
     * 吸収住院查询页的ViewModel工厂,因为需要传systemId和住院类型hospitalType
     */
    fun provideDossierInHospitalImportSearchViewModelFactory(systemId: String, hospitalType: String): DossierInHospitalImportSearchViewModelFactory {
        return DossierInHospitalImportSearchViewModelFactory(systemId, hospitalType)
    }

    /**
     * 导入住院病人列表的ViewModel工厂,因为需要传systemId和住院类型hospitalType
     */
    fun provideDossierSZCloudInHospitalPatientListViewModelFactory(systemId: String, hospitalType: String): DossierInHospitalPatientViewModelFactory {
        return DossierInHospitalPatientViewModelFactory(systemId, hospitalType)
    }

    /**
     * 随访数据查看页的ViewModel工厂,因为需要传systemId，进入的页数
     */
    fun provideDossierFollowEntitiesViewModelFactory(systemId: String, pagerCount: Int): DossierFollowupEntitiesViewModelFactory {
        // This is the follow-up counterpart of provideDossierStrokeEntitiesViewModelFactory, with
        // the same pass-through of systemId and pagerCount.
        return DossierFollowupEntitiesViewModelFactory(systemId, pagerCount)
    }

    /**
     * 搜索随访病人的ViewModel工厂,因为列表需要传systemId
     */
    fun provideDossierFollowupTaskSearchViewModelFactory(systemId: String): DossierFollowupTaskSearchViewModelFactory {
        return DossierFollowupTaskSearchViewModelFactory(systemId)
    }


}
