/*
 * Keeps a paged patient list for the screen and rebuilds it from the repository, using the current
 * filter and sort beans. A refresh always asks for page 1 and replaces the list contents.
 * Load-more asks for the page after mPageNumber and appends to the list. Both requests send the
 * same filter JSON and order string, and each reports its progress through its own state LiveData.
 * mListVersion ties the two together: a load-more response is dropped if a refresh started after
 * that load-more was launched.
 */
package com.dormera.lib_dossier.patient.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.model.DossierFilterCheckBean
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.lib_dossier.model.DossierOrderBean
import com.dormera.lib_dossier.model.isEmpty
import com.dormera.lib_dossier.model.parasData
import com.dormera.lib_dossier.patient.model.DossierPatientBean
import com.dormera.lib_dossier.patient.model.request.GetPatientListRequestData
import com.dormera.lib_dossier.patient.model.response.PatientListResponseData
import com.dormera.lib_dossier.patient.repository.DossierPatientRepository
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DossierMyPatientViewModel : ViewModel() {

    /**
     * Held so that a new refresh can cancel one still running, which stops an older refresh
     * callback from overwriting newer results.
     */
    private var mRefreshLaunchJob: Job? = null

    /**
     * Bumped on every refresh call. loadMorePatientList captures the value at launch and compares
     * it when its response arrives.
     */
    private var mListVersion: Int = 0

    private val mRepository: DossierPatientRepository = DossierPatientRepository.getInstance()

    /**
     * 患者列表数据
     */
    private val _patientListLiveData = MutableLiveData<ArrayList<DossierPatientBean>>()
    val patientListLiveData: LiveData<ArrayList<DossierPatientBean>> = _patientListLiveData

    /**
     * 刷新列表状态livedata
     */
    val refreshStateLiveData = MicroStateLiveData<PatientListResponseData>()

    /**
     * 加载更多状态livedata
     */
    val loadMoreStateLiveData = MicroStateLiveData<PatientListResponseData>()

    /**
     * 是否可以加载更多数据
     */
    var mCanLoadMore: Boolean = false

    /**
     * 当前加载到第几页
     */
    private var mPageNumber: Int = 1

    /**
     * 分页加载size
     */
    private val mPageSize: Int = 10

    /**
     * 性别筛选
     */
    var mSexSelectFilterBean: DossierFilterItemBean =
        DossierFilterItemBean("", "", "Sex_Code_M")

    /**
     * 年龄筛选
     */
    var mAgeSelectFilterBean: DossierFilterRangeBean =
        DossierFilterRangeBean("", "", "", "", "Age_R")

    /**
     * 建档时间筛选
     */
    var mCreateTimeSelectFilterBean: DossierFilterRangeBean =
        DossierFilterRangeBean("", "", "", "", "CreateTime_R")


    /**
     * 患者类型筛选
     */
    var mSystemIdSelectFilterBean: DossierFilterCheckBean =
        DossierFilterCheckBean("SystemID_S")

    /**
     * 建档时间排序
     */
    var mCreateTimeOrder: DossierOrderBean =
        DossierOrderBean("CREATETIME", "建档", 2)

    /**
     * 刷新列表
     */
    fun refreshPatientList() {
        LogUtils.d("refreshPatientList")

        // Only the refresh job is tracked and cancelled; load-more jobs are never cancelled, only
        // made stale through mListVersion.
        if (mRefreshLaunchJob != null && mRefreshLaunchJob!!.isActive) {
            LogUtils.d("refreshPatientList cancel")
            mRefreshLaunchJob?.cancel()
        }
        // Bumped before the new job launches, so any load-more already in flight sees a mismatch
        // and returns early.
        mListVersion++

        mRefreshLaunchJob = viewModelScope.launch {
            // The !! assertions throw inside the coroutine if the cached user, its userinfo, or
            // any required field is null.
            val userBean = DossierCacheUtil.getUserBean()!!

            // Always page 1; mPageNumber is reset to 1 only inside the success callback.
            val requestData = GetPatientListRequestData(
                userBean.userinfo!!.account!!,
                userBean.userinfo!!.uuCode!!,
                DossierCacheUtil.getProjectId(),
                mPageSize,
                1,
                getParasData(),
                getOrderData(),
                userBean.userinfo!!.department!!
            )

            LogUtils.d(loadMoreStateLiveData)

            mRepository.getPatientList(
                requestData,
                refreshStateLiveData
            ) { httpResponse: MicroHttpResponse<PatientListResponseData> ->
                mPageNumber = 1
                // The same ArrayList instance is cleared and refilled. A missing list in the
                // response leaves it empty.
                val list = _patientListLiveData.value ?: ArrayList()
                list.clear()

                list.addAll(httpResponse.dataEntity?.list?.list ?: arrayListOf())

                // Runs after mPageNumber is reset, so the page comparison is made against page 1.
                setCalLoadMore(httpResponse.dataEntity?.list?.count)

                // Reassigned even when it is the same instance, so observers are notified of the
                // change.
                _patientListLiveData.value = list

                if (list.isNotEmpty()) {
                    LogUtils.d(list[list.size - 1].UID)
                }
            }
        }
    }

    /**
     * 计算是否可以加载更多
     */
    private fun setCalLoadMore(count: String?) {
        // 由总条数和分页size计算总页数
        val countInt = count?.toIntOrNull()
        // A null or non-numeric count turns load-more off.
        if (countInt == null) {
            mCanLoadMore = false
            return
        }

        // Rounds the page count up. With count 25 and size 10, that is 2 plus 1 = 3 pages: true at
        // page 1, false once mPageNumber reaches 3.
        var page = countInt / mPageSize
        if (countInt % mPageSize > 0) {
            // 如果不是正好的页数 还要再加1
            page++
        }

        mCanLoadMore = page > mPageNumber
    }

    /**
     * 加载更多数据
     */
    fun loadMorePatientList() {
        // Captured before launch so the callback can tell whether a refresh happened in between.
        val version = mListVersion
        viewModelScope.launch {
            val userBean = DossierCacheUtil.getUserBean()!!

            // Asks for mPageNumber + 1 without changing mPageNumber. Two quick calls before a
            // response arrives would both request the same page.
            val requestData = GetPatientListRequestData(
                userBean.userinfo!!.account!!,
                userBean.userinfo!!.uuCode!!,
                DossierCacheUtil.getProjectId(),
                mPageSize,
                mPageNumber + 1,
                getParasData(),
                getOrderData(),
                userBean.userinfo!!.department
            )

            mRepository.getPatientList(
                requestData,
                loadMoreStateLiveData
            ) { httpResponse: MicroHttpResponse<PatientListResponseData> ->
                if (version != mListVersion) return@getPatientList
                // Advanced only on a current response, so it tracks the last page actually
                // appended.
                mPageNumber++
                val list = _patientListLiveData.value ?: ArrayList()

                // Appends to the existing list, keeping the earlier pages in front.
                list.addAll(httpResponse.dataEntity?.list?.list ?: arrayListOf())

                setCalLoadMore(httpResponse.dataEntity?.list?.count)

                _patientListLiveData.value = list
            }
        }
    }

    /**
     * 获取筛选条件字符串
     */
    private fun getParasData(): String {
        // Keyed by each bean's filterKey, and filled only with the filters that are not empty.
        val map = HashMap<String, Any>()

        if (!mSexSelectFilterBean.isEmpty()) {
            map[mSexSelectFilterBean.filterKey] = mSexSelectFilterBean.parasData()
        }

        if (!mAgeSelectFilterBean.isEmpty()) {
            map[mAgeSelectFilterBean.filterKey] = mAgeSelectFilterBean.parasData()
        }

        if (!mCreateTimeSelectFilterBean.isEmpty()) {
            map[mCreateTimeSelectFilterBean.filterKey] = mCreateTimeSelectFilterBean.parasData()
        }

        if (!mSystemIdSelectFilterBean.isEmpty()) {
            map[mSystemIdSelectFilterBean.filterKey] = mSystemIdSelectFilterBean.parasData()
        }

        // Sends an empty string when no filter is set; otherwise sends a JSON object of filterKey
        // to parasData.
        return if (map.isEmpty()) {
            ""
        } else {
            Gson().toJson(map)
        }
    }

    /**
     * 获取排序条件字符串
     */
    private fun getOrderData(): String {
        // mCreateTimeOrder.sortType is mapped through ArrayConstant. An empty mapping sends no
        // order; otherwise the key and the value are joined by a space.
        val orderData = ArrayConstant.getSortValueByType(mCreateTimeOrder.sortType)
        return if (TextUtils.isEmpty(orderData)) {
            ""
        } else {
            "${mCreateTimeOrder.key} $orderData"
        }
    }
}
