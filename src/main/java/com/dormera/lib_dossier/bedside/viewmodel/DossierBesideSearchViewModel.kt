/*
 * Loads a paged bedside patient list for one system and exposes it through LiveData, filtered by
 * the user's department and a search key and value. getBedsideList restarts at page 1 and replaces
 * the list contents. loadMorePatientList appends the next page, and a version counter makes it
 * drop a page from an earlier search. After each response, setCanLoadMore recomputes from the
 * server's total count whether another page exists. searchInfo must be assigned before any list
 * request or getLoadData call, because both read it.
 */
package com.dormera.lib_dossier.bedside.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.entity.model.request.EntityDeleteRequestData
import com.dormera.lib_dossier.entity.model.request.GetCaseFileCounttRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityListRequestData
import com.dormera.lib_dossier.entity.model.response.GetBedsideListResponseData
import com.dormera.lib_dossier.entity.repository.DossierEntityRepository
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.patient.model.PatientSearchBean
import com.dormera.lib_dossier.report.model.GetCaseFileBean
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class DossierBesideSearchViewModel(val systemId: String) : ViewModel() {
    private val mRepository: DossierEntityRepository = DossierEntityRepository.getInstance()
    private val _patientListLiveData: MutableLiveData<ArrayList<DossierStrokeEntity>> =
        MutableLiveData()
    val patientListLiveData: LiveData<ArrayList<DossierStrokeEntity>> = _patientListLiveData
    val searchStateLiveData = MicroStateLiveData<GetBedsideListResponseData>()
    val loadMoreStateLiveData = MicroStateLiveData<GetBedsideListResponseData>()
    private var mPageNumber = 1;
    /**
     * Bumped by each fresh search; a load-more captures it at launch and ignores its result if a
     * newer search has started since.
     */
    private var mListVersion = 0
    private val mPageSize = 10;
    /**
     * Raw total-count string from the latest list response, handed out by getLoadData.
     */
    private var mCount: String? = null
    var mCanLoadMore = false;
    lateinit var searchInfo: PatientSearchBean


    private val _caseFileCountLiveData: MutableLiveData<GetCaseFileBean> = MutableLiveData()
    val caseFileCount: LiveData<GetCaseFileBean> = _caseFileCountLiveData
    /**
     * Request-state holder passed to the repository; the payload itself lands in caseFileCount.
     */
    val caseFileCountLiveData = MicroStateLiveData<GetCaseFileBean>()

    fun getcasefilecount() {
        LogUtils.d("getcasefilecount")
        viewModelScope.launch {
            // The cached user, its account and its uuCode are all non-null-asserted, so a missing
            // value throws inside the coroutine.
            val user = DossierCacheUtil.getUserBean()!!
            val data = GetCaseFileCounttRequestData(
                user.userinfo!!.account!!, user.userinfo!!.uuCode!!
            )
            LogUtils.d(caseFileCountLiveData);

            mRepository.getCaseFileCount(data, caseFileCountLiveData) {
                _caseFileCountLiveData.value = it.dataEntity
            }
        }
    }


    fun getBedsideList() {
        // Incremented before launching, so any load-more already in flight sees a mismatched
        // version and discards its page.
        mListVersion++
        viewModelScope.launch {
            val user = DossierCacheUtil.getUserBean()!!;
            val data = GetEntityListRequestData(
                user.userinfo!!.account!!,
                user.userinfo!!.uuCode!!,
                mPageSize,
                1,
                systemId,
                DossierCacheUtil.getProjectId(),
                paras = getParasData(),
                order = ""
            )

            mRepository.getEntityList(data, searchStateLiveData) {
                mPageNumber = 1;
                // Reuses the existing ArrayList by clearing it, so observers get the same instance
                // back with new contents.
                val list = _patientListLiveData.value ?: ArrayList();
                list.clear();
                it.dataEntity?.data?.list?.let { it1 -> list.addAll(it1) }
                setCanLoadMore(it.dataEntity?.data?.count)
                _patientListLiveData.value = list;
                if (list.size > 0)
                    LogUtils.d(list[list.size - 1].UID)
            }
        }
    }

    private fun setCanLoadMore(count: String?) {
        mCount = count
        val itemCount = count?.toIntOrNull();
        if (itemCount == null) {
            mCanLoadMore = false;
        } else {
            // Ceiling division: a count of "25" with page size 10 gives 2 plus 1 for the
            // remainder, so 3 pages, and more can load while mPageNumber is below 3. A null or
            // non-numeric count turns load-more off.
            var pageCount = itemCount / mPageSize
            if (itemCount % mPageSize > 0) pageCount += 1;
            mCanLoadMore = pageCount > mPageNumber;
        }
    }

    /**
     * Returns the total count and the current search value, in that order.
     */
    fun getLoadData() = listOf(
        mCount, searchInfo.value
    )

    fun loadMorePatientList() {
        val version = mListVersion
        viewModelScope.launch {
            val user = DossierCacheUtil.getUserBean()!!;
            val data = GetEntityListRequestData(
                user.userinfo!!.account!!,
                user.userinfo!!.uuCode!!,
                mPageSize,
                mPageNumber + 1,
                systemId,
                DossierCacheUtil.getProjectId(),
                paras = getParasData(),
                order = ""
            )
            mRepository.getEntityList(data, loadMoreStateLiveData) {
                if (version != mListVersion) return@getEntityList
                mPageNumber++;
                val list = _patientListLiveData.value ?: ArrayList();
                it.dataEntity?.data?.list?.let { it1 -> list.addAll(it1) }
                setCanLoadMore(it.dataEntity?.data?.count)
                _patientListLiveData.value = list;
            }
        }
    }

    internal suspend fun entityDelete(data: DossierStrokeEntity): Flow<DossierResultBean<String>> {
        val user = DossierCacheUtil.getUserBean()!!;
        val reqData = EntityDeleteRequestData(
            user.userinfo!!.account!!,
            user.userinfo!!.uuCode!!,
            data.UID!!,
            DossierProjectUtil.getCurProject().projectId
        )
        // Each emitted result passes through unchanged, but a ret of 0 first removes the entity
        // from the displayed list.
        return mRepository.entityDelete(reqData).map {
            if (it.ret == 0) {
                //删除病历，删除列表数据
                removeEntity(data);
            }
            it
        }
    }

    private fun removeEntity(item: DossierStrokeEntity) {
        val list: ArrayList<DossierStrokeEntity>? = _patientListLiveData.value

        if (list != null) {
            // Removes the first element equal to item, so it depends on how DossierStrokeEntity
            // defines equality.
            list.remove(item)
            // postValue lets this run from whatever thread collects the delete flow.
            _patientListLiveData.postValue(list)
        }
    }

    // Builds the JSON search parameters: the user's department plus the current search key/value
    private fun getParasData(): String {
        val paras = HashMap<String?, String?>()
        val parasValue = Gson()
        val user = DossierCacheUtil.getUserBean()!!;
        paras.put("Attending_Unit_M", user.userinfo!!.department.toString())
        // Shares the map with the department entry, so a searchKey of "Attending_Unit_M" would
        // replace the department filter.
        paras.put(searchInfo.searchKey, searchInfo.value);
        return parasValue.toJson(paras)
    }
}
