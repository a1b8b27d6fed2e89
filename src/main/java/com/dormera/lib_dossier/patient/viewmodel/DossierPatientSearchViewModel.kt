/*
 * Holds the state of a paged patient search: a new search fetches page one and replaces the list,
 * and load-more fetches the next page and appends to it. Both build the same request from the
 * cached user, the project id and a JSON filter made of the search field plus the current system
 * ids. Each request goes to the repository along with its own state LiveData, and the repository's
 * callback updates the list. The total count in each response decides mCanLoadMore. searchInfo
 * must be set before any request or getLoadData call, and the cached user must carry an account
 * and uuCode.
 */
package com.dormera.lib_dossier.patient.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.model.DossierFilterCheckBean
import com.dormera.lib_dossier.model.parasData
import com.dormera.lib_dossier.patient.model.DossierPatientBean
import com.dormera.lib_dossier.patient.model.PatientSearchBean
import com.dormera.lib_dossier.patient.model.request.GetPatientListRequestData
import com.dormera.lib_dossier.patient.model.response.PatientListResponseData
import com.dormera.lib_dossier.patient.repository.DossierPatientRepository
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_scoring_tool.network.MicroStateLiveData

import kotlinx.coroutines.launch

import java.util.ArrayList
import java.util.HashMap

class DossierPatientSearchViewModel : ViewModel() {
    private val mRepository = DossierPatientRepository.getInstance()

    /**搜索字段*/
    lateinit var searchInfo: PatientSearchBean

    /**列表数据*/
    val patientListLiveData: LiveData<ArrayList<DossierPatientBean>>
        get() = _patientListLiveData
    /**
     * One ArrayList is cleared or appended in place and then reassigned, so observers receive the
     * same instance each time.
     */
    private val _patientListLiveData = MutableLiveData<ArrayList<DossierPatientBean>>()
    /**搜索网络请求模型*/
    val searchStateLiveData = MicroStateLiveData<PatientListResponseData>()

    /**加载更多网络请求模型*/
    val loadMoreStateLiveData = MicroStateLiveData<PatientListResponseData>()

    /**是否能加载更多*/
    var mCanLoadMore: Boolean = false
    /**总条数*/
    private var mCount: String? = null
    /**搜索机构条件*/
    private val mSystemIdSelectFilterBean: DossierFilterCheckBean by lazy {
        // Built once, on first use, from the system ids current at that moment; the lazy value is
        // not rebuilt afterwards.
        DossierFilterCheckBean("SystemID_S").apply {
            list.addAll(DossierSystemIdUtil.getCurSystemIds())
        }
    }

    /**页码*/
    private var mPageNumber = 1
    /**
     * Bumped by each new search so a load-more started earlier can tell that its result is stale.
     */
    private var mListVersion = 0
    /**页大小*/
    private val mPageSize = 10

    /**获取患者列表*/
    fun getPatientList() {
        mListVersion++
        viewModelScope.launch {
            val userBean = DossierCacheUtil.getUserBean()!!
            val requestData = GetPatientListRequestData(
                account = userBean.userinfo!!.account!!,
                uuCode = userBean.userinfo!!.uuCode!!,
                projectId = DossierCacheUtil.getProjectId(),
                pageSize = mPageSize,
                pageNumber = 1,
                paras = getParasData(),
                orderby = "",
                departmentCode = userBean.userinfo!!.department
            )
            mRepository.getPatientList(requestData,searchStateLiveData) {
                // The page is reset only when the response arrives, not when the search starts.
                mPageNumber = 1
                (_patientListLiveData.value
                    ?: let {
                        arrayListOf<DossierPatientBean>()
                    }).apply {
                    clear()
                    addAll(it.dataEntity?.list?.list ?: arrayListOf())
                    setCanLoadMore(it.dataEntity?.list?.count)
                    _patientListLiveData.value = this
                    if (size>0)
                        LogUtils.d(this[size-1].UID)
                }
            }
        }
    }

    /**根据总条数判断是否还有下一页*/
    private fun setCanLoadMore(count: String?) {
        // Kept so getLoadData can report the last total.
        mCount = count
        count?.toIntOrNull()?.let {
            // With page size 10, a count of "25" gives page 2 with remainder 5, so more pages
            // exist while mPageNumber is below 3. A count of "20" gives page 2 with no remainder,
            // so more exist while it is below 2. A null or non-numeric count turns loading off.
            val page = it / mPageSize
            mCanLoadMore = if (it % mPageSize > 0) page + 1 > mPageNumber else page > mPageNumber
        } ?: let {
            mCanLoadMore = false
        }
    }

    /**获取外部加载数据*/
    fun getLoadData(): List<String?> {
        // Gives the last total count, which is null before any response, followed by the current
        // search value.
        return listOf(mCount, searchInfo.value)
    }

    /**加载更多患者列表*/
    fun loadMorePatientList() {
        // Captured before launching, so a search begun while this request is in flight makes its
        // result be dropped.
        val version = mListVersion
        viewModelScope.launch {
            val userBean = DossierCacheUtil.getUserBean()!!
            val requestData = GetPatientListRequestData(
                account = userBean.userinfo!!.account!!,
                uuCode = userBean.userinfo!!.uuCode!!,
                projectId = DossierCacheUtil.getProjectId(),
                pageSize = mPageSize,
                pageNumber = mPageNumber + 1,
                paras = getParasData(),
                orderby = "",
                departmentCode = userBean.userinfo!!.department
            )
            mRepository.getPatientList(requestData,loadMoreStateLiveData) {
                if (version != mListVersion) return@getPatientList
                // Incremented before setCanLoadMore, so the check compares against the page just
                // loaded.
                mPageNumber++
                (_patientListLiveData.value
                    ?: let {
                        arrayListOf<DossierPatientBean>()
                    }).apply {
                    addAll(it.dataEntity?.list?.list ?: arrayListOf())
                    setCanLoadMore(it.dataEntity?.list?.count)
                    _patientListLiveData.value = this
                }
            }
        }
    }

    /**获取请求参数*/
    private fun getParasData(): String {
        // If the search key equals the filter key, the filter value overwrites the search value in
        // this map.
        return Gson().toJson(HashMap<String, Any?>().apply {
            put(searchInfo.searchKey, searchInfo.value)
            put(mSystemIdSelectFilterBean.filterKey, mSystemIdSelectFilterBean.parasData())
        })
    }
}
