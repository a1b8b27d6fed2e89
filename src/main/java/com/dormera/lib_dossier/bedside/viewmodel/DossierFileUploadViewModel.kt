/*
 * Edits the file lists attached to a case's forms and submits them in one update request. Form
 * designs are indexed by their nameZh. Form data is indexed by each design's identifier, so a
 * lookup by title goes title → design → identifier → data entry. setFormDesignData must therefore
 * run before getCurrentFormData or setCurrentFormData, or both treat every title as unknown.
 * updateEntity sends the whole form-data map, and the result arrives only through
 * loadBedsideUpdateStateLiveData.
 */
package com.dormera.lib_dossier.bedside.viewmodel

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dormera.lib_dossier.bedside.model.DossierFileEntity
import com.dormera.lib_dossier.bedside.repository.DossierFileUploadRepository
import com.dormera.lib_dossier.entity.model.DoFormItemInfoBean
import com.dormera.lib_dossier.entity.model.request.GetEntityUpdateRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityUpdateRequestDataFormInfoInnerBean
import com.dormera.lib_dossier.entity.model.response.CaseInfo
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import kotlinx.coroutines.launch

class DossierFileUploadViewModel(formIds: ArrayList<String>) : CollectViewModel(formIds, DossierInjectorUtils.getFormRepository()) {
    private val mRepository: DossierFileUploadRepository = DossierFileUploadRepository.getInstance()
    val loadBedsideUpdateStateLiveData: MicroStateLiveData<CaseInfo> = MicroStateLiveData()

    var caseUid = ""
    var systemId: String = ""
    var formId: String = ""

    /**
     * Keyed by FormDesignData.nameZh, which is the title callers pass to the lookup methods.
     */
    private var mFormDesignDataMap: MutableMap<String, FormDesignData> = mutableMapOf()
    /**
     * Values are JSON arrays of DossierFileEntity written by setCurrentFormData, or whatever
     * objects setFormData supplied.
     */
    private var mFormDataMap: HashMap<String, Any> = HashMap()

    fun getCurrentFormDesignData(title: String): FormDesignData? {
        return mFormDesignDataMap[title]
    }

    /**
     * Returns an empty list when the title has no design or when no entry matches the design's
     * identifier.
     */
    fun getCurrentFormData(title: String): MutableList<DossierFileEntity> {
        val currentFormDesignData = getCurrentFormDesignData(title)
        val identifier = if (currentFormDesignData == null) {
            null
        } else {
            currentFormDesignData.identifier
        }
        if (mFormDataMap.isNotEmpty()) {
            for ((key, value) in mFormDataMap) {
                if (key == identifier) {
                    // toString lets a stored JSON string be parsed directly. A non-string value is
                    // parsed from its toString form.
                    val formValue = mFormDataMap[key].toString()
                    val formDataList = Gson().fromJson<MutableList<DossierFileEntity>>(formValue, object :
                        TypeToken<MutableList<DossierFileEntity>>() {}.type)
                    return formDataList
                }
            }
        }
        return mutableListOf()
    }

    /**
     * An unknown title has a null identifier, so nothing is written. Otherwise the identifier's
     * entry is set to the list's JSON.
     */
    fun setCurrentFormData(title: String, list: MutableList<DossierFileEntity>) {
        val currentFormDesignData = getCurrentFormDesignData(title)
        val identifier = if (currentFormDesignData == null) {
            null
        } else {
            currentFormDesignData.identifier
        }
        if (mFormDataMap.isNotEmpty()) {
            identifier?.let {
                val json = Gson().toJson(list)
                mFormDataMap[identifier] = json
            }
        } else {
            // A fresh map replaces the current one. A map handed in through setFormData is
            // therefore no longer written to once it was empty.
            mFormDataMap = hashMapOf()
            identifier?.let {
                mFormDataMap[identifier] = ""
                // The placeholder put just above is overwritten here, so the net result is
                // identifier → JSON of the list.
                for ((key, value) in mFormDataMap) {
                    if (key == identifier) {
                        val json = Gson().toJson(list)
                        mFormDataMap[key] = json
                    }
                }
            }
        }
    }

    fun setFormDesignData(data: String) {
        val formDesignDataList =
            Gson().fromJson<MutableList<FormDesignData>>(data, object : TypeToken<MutableList<FormDesignData>>() {}.type)
        // Gson returns null for input such as "null" or an empty string, and this check skips that
        // case.
        formDesignDataList?.let {
            if (formDesignDataList.isNotEmpty()) {
                for (i in formDesignDataList) {
                    // Throws if a design lacks nameZh. With duplicate names, the later design
                    // replaces the earlier one.
                    mFormDesignDataMap[i.nameZh!!] = i
                }
            }
        }
    }

    fun setFormData(data: HashMap<String, Any>) {
        // Keeps the caller's map by reference, so later writes to a non-empty map also change the
        // caller's object.
        mFormDataMap = data
    }

    fun updateEntity() {
        viewModelScope.launch {
            val userBean = DossierCacheUtil.getUserBean()!!
            val formList = mutableListOf<DoFormItemInfoBean>()
            val gsonProcess = GsonBuilder().enableComplexMapKeySerialization().create()
            // The map is encoded to a JSON string here. The wrapper is then encoded again below,
            // so the form data travels as JSON text inside JSON.
            formList.add(DoFormItemInfoBean(formId, "2", gsonProcess.toJson(mFormDataMap)))
            val formInfo = GetEntityUpdateRequestDataFormInfoInnerBean(formInfo = formList)
            // The success lambda is empty, so observers of loadBedsideUpdateStateLiveData see the
            // only result.
            mRepository.getEntityUpdate(
                GetEntityUpdateRequestData(
                    account = userBean.userinfo!!.account!!, 			//医组人员账号
                    uuCode = userBean.userinfo!!.uuCode!!,
                    caseUid = caseUid,
                    systemID = systemId, 			//系统ID
                    formInfo = gsonProcess.toJson(
                        formInfo
                    )
                ), loadBedsideUpdateStateLiveData
            ) {

            }

        }
    }
}
