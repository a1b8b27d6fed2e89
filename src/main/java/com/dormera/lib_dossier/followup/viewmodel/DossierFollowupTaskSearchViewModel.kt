/*
 * Loads follow-up task entities for one systemId, page by page, and keeps them in
 * patientListLiveData for the search screen. getList fetches page 1 and replaces the list.
 * loadMorePatientList fetches the next page and appends it. The two calls report request state to
 * separate MicroStateLiveData objects. Each response rewrites the shared paging fields, and
 * mListVersion lets a refresh outdate any load-more still in flight. searchInfo must be assigned
 * before either request, and before getLoadData, because all of them read it.
 */
package com.dormera.lib_dossier.followup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.entity.model.request.EntityValidityRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityListRequestData
import com.dormera.lib_dossier.entity.model.response.GetBedsideListResponseData
import com.dormera.lib_dossier.entity.repository.DossierEntityRepository
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.model.isEmpty
import com.dormera.lib_dossier.model.parasData
import com.dormera.lib_dossier.patient.model.PatientSearchBean
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_scoring_tool.network.MicroStateLiveData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class DossierFollowupTaskSearchViewModel(val systemId: String) : ViewModel() {

    private val mRepository: DossierEntityRepository = DossierEntityRepository.getInstance()

    private val _patientListLiveData : MutableLiveData<ArrayList<DossierStrokeEntity>?> = MutableLiveData<ArrayList<DossierStrokeEntity>?>()
    val patientListLiveData: LiveData<ArrayList<DossierStrokeEntity>?>
        get() = _patientListLiveData

    val searchStateLiveData: MicroStateLiveData<GetBedsideListResponseData> =
        MicroStateLiveData<GetBedsideListResponseData>()
    val loadMoreStateLiveData: MicroStateLiveData<GetBedsideListResponseData> =
        MicroStateLiveData<GetBedsideListResponseData>()

    /**
     * Declared lateinit, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var searchInfo: PatientSearchBean

    private var mCount: String? = null//数据总条数
    private var mPageNumber = 1//当前页数
    /**
     * Bumped by each getList call, so every load-more can tell whether a refresh started after it
     * was launched.
     */
    private var mListVersion = 0
    private val mPageSize = 15//每页条数
    var mCanLoadMore = false//是否可以继续加载

    fun getList() {
        //获取患者随访任务列表
        mListVersion++
        viewModelScope.launch {
            val userBean = DossierCacheUtil.getUserBean()!!
            mRepository.getEntityList(
                GetEntityListRequestData(
                    userBean.userinfo!!.account!!,
                    userBean.userinfo!!.uuCode!!,
                    mPageSize,
                    1,
                    systemId,
                    DossierCacheUtil.getProjectId(),
                    getParasData(),
                    ""
                ),
                searchStateLiveData,
                { data ->
                    mPageNumber = 1
                    var list = _patientListLiveData.value
                    if (list == null) {
                        list = ArrayList()
                    }
                    // The existing list object is cleared and refilled instead of replaced, so
                    // observers get the same instance back on the assignment below.
                    list?.clear()
                    data.dataEntity?.data?.list?.let { list?.addAll(it) }
                    // Runs after mPageNumber has been reset to 1, because setCanLoadMore compares
                    // the page total against the current page.
                    setCanLoadMore(data.dataEntity?.data?.count)

                    _patientListLiveData.value = list!!
                    if (list!!.size > 0) {
                        LogUtils.d(list[list!!.size - 1].UID)//最后一条数据的UID
                    }
                }
            )
        }
    }

    /**
     * Before sending, every "Z" is removed from the time and the result is trimmed, so "12:30Z "
     * becomes "12:30".
     */
    suspend fun setValidityBeOverdue(caseUid: String?, time: String) : Flow<DossierResultBean<String>>{
        val userBean = DossierCacheUtil.getUserBean()!!
        return mRepository.getEntityDelay(
            EntityValidityRequestData(
                userBean.userinfo!!.account!!,
                userBean.userinfo!!.uuCode!!,
                DossierCacheUtil.getProjectId(),
                systemId,
                caseUid,
                time.replace("Z", "").trim()
            )
        ).map {
            // The refresh and the toast run inside map, so they happen only when the returned Flow
            // is collected. A toast appears for every result; a ret of 0 also reloads page 1.
            if(it.ret == 0){
                getList() //更新成功刷新列表数据
            }
            ToastUtils.showShort(it.msg)
            return@map it
        }
    }

    /**
     * The raw count is stored in mCount even when it is not a number, in which case load-more is
     * switched off.
     */
    private fun setCanLoadMore(count: String?){
        mCount = count
        val tempCount: Int = count?.toIntOrNull() ?: run {
            mCanLoadMore = false
            return
        }
        // Example with a page size of 15: a count of 31 gives 2 pages plus a remainder, so 3
        // pages, and on page 1 more can load. A count of 30 gives exactly 2 pages.
        var totalPage = tempCount.div(mPageSize)//总页数
        if (tempCount % mPageSize > 0) {
            totalPage++//判断是否余数，如果有余数加一页
        }
        mCanLoadMore = totalPage > mPageNumber
    }

    /**
     * Returns the stored total count and the search value, in that order. Either may be null.
     */
    fun getLoadData() : List<String?>{
        return listOf(mCount,searchInfo.value)
    }

    /**
     * Captures mListVersion before launching, so a response that arrives after a newer getList is
     * dropped rather than appended to the refreshed list.
     */
    fun loadMorePatientList() {
        //查询更多 患者列表数据
        val version = mListVersion
        viewModelScope.launch {
            val userBean = DossierCacheUtil.getUserBean()!!
            mRepository.getEntityList(
                GetEntityListRequestData(
                    userBean.userinfo!!.account!!,
                    userBean.userinfo!!.uuCode!!,
                    mPageSize,
                    mPageNumber+1,
                    systemId,
                    DossierCacheUtil.getProjectId(),
                    getParasData(),
                    ""
                ),
                loadMoreStateLiveData,
                { data ->
                    if (version != mListVersion) return@getEntityList
                    // The page advances only inside the response callback, so the next request
                    // asks for the page after the one just appended.
                    mPageNumber++
                    var list = _patientListLiveData.value
                    if (list == null) {
                        list = ArrayList()
                    }
                    data.dataEntity?.data?.list?.let { list?.addAll(it) }
                    setCanLoadMore(data.dataEntity?.data?.count)

                    _patientListLiveData.value = list!!
                }
            )
        }
    }

    /**
     * A public var, so the screen can replace the filter. It is added to the request parameters
     * only while it is not empty.
     */
    var mFollowupScheduledTimeFilterBean = DossierFilterRangeBean("","","","","Validity_Start_DateTime_R")

    private fun getParasData() :String{
        //Map paras
        val objPara: MutableMap<String, Any> =
            HashMap()
        objPara.put("Attending_Unit_M", DossierCacheUtil.getUserBean()!!.userinfo!!.department.toString())//负责医生的上级科室
        // Entries are put in order, so a searchKey equal to "Attending_Unit_M" replaces the
        // department value, and a matching filterKey replaces both.
        objPara.put(searchInfo.searchKey, searchInfo.value)
        if(!mFollowupScheduledTimeFilterBean.isEmpty()){
            objPara.put(mFollowupScheduledTimeFilterBean.filterKey, mFollowupScheduledTimeFilterBean.parasData())//随访到期时间
        }
        // Gson writes the HashMap as one JSON object, and the order of its keys is not fixed.
        return Gson().toJson(objPara)
    }
}
