/*
 * Reports dossier records by building request beans from the cached user and the cached report
 * verification data, then passing each bean to the shared repository together with a
 * MicroStateLiveData that receives the result. The upload and count requests run on Dispatchers.IO
 * inside viewModelScope, so they are cancelled when this ViewModel is cleared. Verification
 * instead returns a Flow that the caller must collect. Both launching methods need a cached user
 * whose userinfo fields are set.
 */
package com.dormera.lib_dossier.report.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.home.repository.DossierReportRepository
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.report.model.ReportArchivesCountBean
import com.dormera.lib_dossier.report.model.ReportArchivesDataBean
import com.dormera.lib_dossier.report.model.ReportUploadRequestData
import com.dormera.lib_dossier.report.model.ReportVerificationBean
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.ReportVerificationCache
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * #DossierReportViewModel
 * @Description:    档案上报viewModel类
 */
class DossierReportViewModel : ViewModel() {
    // 获取已上报数量
    val mYsbcountStateLiveData = MicroStateLiveData<ReportArchivesDataBean>()

    //上报档案流程
    val mUploadRequestDataLiveData = MicroStateLiveData<String>()

    // 数据仓库
    val repository = DossierReportRepository.getInstance()

    /**
     * 上报档案流程：将所选档案的UID以逗号拼接后发起上报请求
     */
    fun reportUploadRequest(mEntityList: MutableList<DossierStrokeEntity>) {
        viewModelScope.launch(Dispatchers.IO) {
            // The !! throws inside the coroutine if no user, userinfo or uuCode is cached.
            val userBean = DossierCacheUtil.getUserBean()!!
            // A null cache entry gives nickname and token as the text "null" through the string
            // templates below.
            val reportVerification = ReportVerificationCache.getData()
            val strBuilder = StringBuffer()
            if (mEntityList.size > 0) {
                var i = 0
                // Builds a comma-joined UID list, adding a comma after every UID except the last:
                // UIDs 5, 7, 9 give "5,7,9". An empty list leaves the string empty.
                while (i <= mEntityList.size - 1) {
                    i++
                    if (i == mEntityList.size) {
                        strBuilder.append(mEntityList[i - 1].UID.toString())
                    } else {
                        strBuilder.append(mEntityList[i - 1].UID.toString() + ",")
                    }
                }
            }
            val data = ReportUploadRequestData(
                "${reportVerification?.UNickName}",
                userBean.userinfo!!.uuCode!!,
                "${reportVerification?.UTToken}",
                "2022BB",
                strBuilder.toString()
            )
            // The result goes to mUploadRequestDataLiveData; the empty success callback adds
            // nothing beyond that.
            repository.getReportUploadRequest(data, mUploadRequestDataLiveData, {
            })
        }
    }

    /**
     * 认证上报体系信息
     * @param  data
     */
    suspend fun verificationCountryPlat(data: ReportVerificationBean): Flow<DossierResultBean<String>> {
        // The cast is unchecked, so a wrong payload type only fails later, where the data is read.
        return repository.verificationBeanData(data).map {
            it as DossierResultBean<String>
        }
    }

    /** 获取上报数量
     */
    fun getReportCountAll(
        systemId: String,
        mliveData: MicroStateLiveData<ReportArchivesDataBean>,
        code: Int
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val userBean = DossierCacheUtil.getUserBean()!!
            // The filter JSON built by getParasData is sent as the last field, beside the project
            // id and the system id.
            val data = ReportArchivesCountBean(
                userBean.userinfo!!.account!!,
                userBean.userinfo!!.uuCode!!,
                DossierCacheUtil.getProjectId(),
                systemId,
                getParasData(systemId, code)
            )
            repository.getReportProjectData(data, mliveData, {
                it.dataEntity?.let {
                    LogUtils.d("获取数量：${it.count}")
                }
            })
        }
    }

    /**
     * Turns a system id and a report status code into a JSON filter; for example, "S02" with code
     * 1 gives an object with caseUPType_S 1 and Reported_Status_CSDC_Code_M 1.
     */
    private fun getParasData(type: String, code: Int): String {
        val paramsMap = HashMap<String, Any>()
        // Any other system id adds no caseUPType_S key.
        when (type) {
            "S02" -> {
                paramsMap["caseUPType_S"] = 1
            }
            "S03" -> {
                paramsMap["caseUPType_S"] = 2
            }
        }
        paramsMap["Reported_Status_CSDC_Code_M"] = code
        if (paramsMap.isEmpty()) {
            return ""
        }
        // HashMap order is not fixed, so the key order in the JSON can vary.
        return Gson().toJson(paramsMap)
    }

}
