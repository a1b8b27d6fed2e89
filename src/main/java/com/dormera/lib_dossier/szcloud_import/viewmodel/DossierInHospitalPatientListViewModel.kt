/*
 * Pages through an in-hospital patient list fetched from a shared repository and publishes the
 * accumulated items as LiveData. Filter parameters collect in a concurrent map, which the
 * constructor seeds with the hospital type and a seven-day date range, and every list request
 * sends them as JSON. refreshList asks for page 1 and replaces the list contents, while
 * loadMoreList asks for the next page and appends to it. mCanLoadMore records whether the latest
 * response returned any rows. patientImportCheck suspends until the repository flow finishes and
 * returns its last emission.
 */
package com.dormera.lib_dossier.szcloud_import.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityCountInfo
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.szcloud_import.model.DossierSZCloudPatientItemBean
import com.dormera.lib_dossier.szcloud_import.model.GetInHospitalImportCheckRequestData
import com.dormera.lib_dossier.szcloud_import.model.GetSZCloudInHospitalPatientListRequestData
import com.dormera.lib_dossier.szcloud_import.model.GetSZCouldPatientListResponseData
import com.dormera.lib_dossier.szcloud_import.repository.DossierSZCloudImportRepository
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierCalendarUtil
import com.dormera.lib_dossier.util.DossierUserUtil
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import com.dormera.lib_scoring_tool.util.TimeUtil
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

open class DossierInHospitalPatientListViewModel(val systemId: String, val hospitalType: String) :
    ViewModel() {

    private val mRepository = DossierSZCloudImportRepository.getInstance()
    /**
     * Sent as the list type on every refresh and load-more request, and changed only through
     * setListType.
     */
    private var mListType = "02" // 02: 病人列表；03：导入成功病人

    /**
     * Exposed through entityCountInfo as the same instance and changed in place by
     * refreshEntityCountInfo, so holders of the reference see new counts without re-reading the
     * property.
     */
    private val mEntityCountInfo = DossierStrokeEntityCountInfo()

    val entityCountInfo: DossierStrokeEntityCountInfo
        get() {
            return mEntityCountInfo
        }

    val strokeListLiveData: LiveData<java.util.ArrayList<DossierSZCloudPatientItemBean>>
        get() {
            return _strokeListLiveData
        }

    private val _strokeListLiveData =
        MutableLiveData<java.util.ArrayList<DossierSZCloudPatientItemBean>>()

    /**
     * Refresh and load-more report request state through separate holders, so the UI can track
     * each one on its own.
     */
    val refreshStateLiveData = MicroStateLiveData<GetSZCouldPatientListResponseData>()
    val loadMoreStateLiveData = MicroStateLiveData<GetSZCouldPatientListResponseData>()

    /**
     * Holds the last page that was loaded. Refresh resets it to 1, and load more requests
     * mPageNumber + 1, incrementing it only inside the repository callback.
     */
    private var mPageNumber = 1
    var mPageSize = 20
    var mCanLoadMore = false

    /**
     * Key/value filters that getParasData serializes. The keys are the server's field codes and
     * are used as they stand.
     */
    private val mParasMap = ConcurrentHashMap<String, String>()

    init {
        // Running in init means the very first refresh already carries the type and the date
        // range.
        putHospitalTypeParas(hospitalType)

        set7DayRangeDateParas(hospitalType)
    }

    fun refreshList() {
        LogUtils.d("refreshPatientList")

        viewModelScope.launch {
            // These !! assertions throw inside the coroutine if no user is cached or the account
            // is missing, and in that case no request is made.
            val userBean = DossierCacheUtil.getUserBean()!!
            val account = userBean.userinfo!!.account!!
            val uuCode = DossierUserUtil.getUUCode(userBean, true)
            val ical = DossierCacheUtil.getProjectId()
            val data =
                GetSZCloudInHospitalPatientListRequestData(
                    account,
                    uuCode,
                    ical,
                    systemId,
                    mPageSize,
                    1, // 刷新总是从第1页开始
                    getParasData(),
                    "",
                    mListType
                )
            LogUtils.d(loadMoreStateLiveData)
            mRepository.getPatientList(data, refreshStateLiveData) {
                mPageNumber = 1

                // The existing list object is cleared and reused, so observers get back the same
                // instance they already hold.
                val strokeList = _strokeListLiveData.value ?: arrayListOf()
                strokeList.clear()

                it.dataEntity?.data?.list?.let { list ->
                    for (item in list) {
                        // Rows without formData are skipped, so the list can be shorter than the
                        // page the server returned.
                        val map = item.formData
                        if (map == null) {
                            continue
                        }
                        val strokeBean = generatePatientItemBean(map, item.group)
                        strokeBean.outHospitalTime = item.Separation_Time
                        strokeBean.source_Case_ID = item.Source_Case_ID
                        strokeList.add(strokeBean)
                    }

                    // The count is refreshed only here, and only when the response carries a list.
                    refreshEntityCountInfo(it.dataEntity?.data?.count)
                }

                // This passes the raw row count, not the filtered one, so a page whose rows all
                // lack formData still keeps load more enabled.
                setCalLoadMore(strokeList.size, it.dataEntity?.data?.list?.size ?: 0)

                _strokeListLiveData.value = strokeList
            }
        }
    }

    private fun refreshEntityCountInfo(countUnStart: String? = null) {
        try {
            // toIntOrNull never throws: "12" gives 12, while "abc" or null gives -1.
            mEntityCountInfo.countUnStart = countUnStart?.toIntOrNull() ?: -1
        } catch (e: Exception) {
            LogUtils.e("refreshEntityCountInfo e:${e.message}")
        }
    }

    private fun generatePatientItemBean(
        map: Map<String, Any?>, group: String?
    ): DossierSZCloudPatientItemBean {
        val patientItem = DossierSZCloudPatientItemBean()

        patientItem.originalMap = map

        patientItem.name = map["name"]?.toString() ?: ""
        patientItem.sex = map["fchr_sex"]?.toString() ?: ""

        patientItem.inHospitalNumber = map["episode_id"]?.toString() ?: ""
        patientItem.inHospitalTime = map["hospitalized_date"]?.toString() ?: ""

        // Group "03" marks a row as imported, which matches list type "03".
        patientItem.isImport = group == "03"

        // The diagnosis sits in a nested map. If the value is not a map or has no main_diag,
        // mainDiagCode keeps its default.
        val mainDiag = (map["_custom_group_主要诊断"] as? Map<String, Any>)?.get("main_diag")
        if (mainDiag != null) {
            patientItem.mainDiagCode = mainDiag.toString()
        }

        // Magnitude "45.0" becomes 45 and then "45", so with units "y" the age is "45y". If the
        // magnitude cannot be parsed, only the units are kept.
        val ageObj = (map["age"] as? Map<String, Any>)?.let { ageMap ->
            val magnitude =
                ageMap.get("magnitude")?.toString()?.toDoubleOrNull()?.toInt()?.toString() ?: ""
            val units = ageMap.get("units")?.toString() ?: ""
            "$magnitude$units"
        }
        if (ageObj != null) {
            patientItem.age = ageObj
        }

        return patientItem
    }

    private fun setCalLoadMore(listSize: Int, addSize: Int) {
        // Load more stays enabled while the last response had any rows, so the end of the list is
        // noticed only after one request returns an empty page.
        mCanLoadMore = addSize != 0

    }

    fun loadMoreList() {
        viewModelScope.launch {
            val userBean = DossierCacheUtil.getUserBean()!!
            val account = userBean.userinfo!!.account!!
            val uuCode = DossierUserUtil.getUUCode(userBean, true)
            val ical = DossierCacheUtil.getProjectId()
            val data =
                GetSZCloudInHospitalPatientListRequestData(
                    account,
                    uuCode,
                    ical,
                    systemId,
                    mPageSize,
                    mPageNumber + 1,
                    getParasData(),
                    "",
                    mListType
                )

            mRepository.getPatientList(data, loadMoreStateLiveData) {
                // The page counter moves forward before the rows are read, so a page that yields
                // no usable rows still counts as loaded.
                mPageNumber++

                val strokeList = _strokeListLiveData.value ?: arrayListOf()

                it.dataEntity?.data?.list?.let { list ->
                    for (item in list) {
                        val map = item.formData
                        if (map == null) {
                            continue
                        }
                        val strokeBean = generatePatientItemBean(map, item.group)
                        strokeBean.outHospitalTime = item.Separation_Time
                        strokeBean.source_Case_ID = item.Source_Case_ID
                        strokeList.add(strokeBean)
                    }
                }

                _strokeListLiveData.value = strokeList

                setCalLoadMore(strokeList.size, it.dataEntity?.data?.list?.size ?: 0)

                _strokeListLiveData.value = strokeList
            }
        }
    }

    suspend fun patientImportCheck(episodeId: String, admissionDate: String): DossierResultBean<Boolean?> {
        LogUtils.d("patientImportCheck")

        val userBean = DossierCacheUtil.getUserBean()!!
        val account = userBean.userinfo!!.account!!
        val uuCode = DossierUserUtil.getUUCode(userBean, true)
        val ical = DossierCacheUtil.getProjectId()
        val data =
            GetInHospitalImportCheckRequestData(
                account,
                uuCode,
                episodeId,
                admissionDate,
                ical,
                systemId
            )

        LogUtils.d(loadMoreStateLiveData)

        // If the flow emits nothing, the caller receives this placeholder with ret -2. Otherwise
        // the last emitted value wins.
        var result = DossierResultBean<Boolean?>()
        result.ret = -2
        val flow = mRepository.patientImportCheck(data)
        flow.collect {
            result = it
        }

        return result
    }

    /**
     * 设置获取病人列表的类型
     * 02：病人列表
     * 03：导入数据
     */
    fun setListType(listType: String) {
        mListType = listType
    }

    /**
     * 设置身份证号
     */
    fun setIdCardNumberParas(value: String) {
        // Clearing drops every earlier filter, including the seven-day range. Only the type is
        // added back, so a search by this value is not limited by date.
        mParasMap.clear()
        putParasMap("SFZH", value)

        //手动加上出入院条件
        putHospitalTypeParas(hospitalType)
    }

    /**
     * 设置住院号
     */
    fun setInHospitalNumberParas(value: String) {
        // Same reset as the ID-card search: the date range and other filters are dropped and only
        // the type is restored.
        mParasMap.clear()
        putParasMap("str1", value)

        //手动加上出入院条件
        putHospitalTypeParas(hospitalType)
    }

    /**
     * 设置手术方法及操作
     */
    fun putSurgeryWayParas(value: String) {
        // An empty value removes the key instead of sending an empty filter.
        if (TextUtils.isEmpty(value)) {
            mParasMap.remove("SSZL")
            return
        }
        putParasMap("SSZL", value)
    }

    /**
     * 设置主要诊断
     */
    fun putMainDiagParas(value: String) {
        // As with surgery, an empty value removes the diagnosis filter entirely.
        if (TextUtils.isEmpty(value)) {
            mParasMap.remove("CZWXYS")
            return
        }
        putParasMap("CZWXYS", value)
    }

    /**
     * 设置出入院类型
     */
    fun putHospitalTypeParas(value: String) {
        putParasMap("type", value)
    }

    /**
     * 设置参数
     */
    fun putParasMap(key: String, value: String) {
        mParasMap.put(key, value)
    }

    fun putDateRangeParas(hospitalType: String, minDate: String, maxDate: String) {
        // "1" selects the CYSJ pair and any other value selects RYSJ. The other pair is not
        // removed, so switching types can leave both pairs set.
        if (hospitalType == "1") {
            putParasMap("CYSJ1", minDate)
            putParasMap("CYSJ2", maxDate)
        } else {
            putParasMap("RYSJ1", minDate)
            putParasMap("RYSJ2", maxDate)
        }
    }

    private fun getParasData(): String {
        // With no filters, an empty string is sent and the department is not added.
        if (mParasMap.isEmpty()) {
            return ""
        }

        val userBean = DossierCacheUtil.getUserBean()
        // The department is written into the shared map, so it stays for later requests until a
        // search setter clears it.
        userBean?.userinfo?.department?.let { department: String ->
            putParasMap("CYKBMC", department)
        }

        // ConcurrentHashMap keeps no fixed key order, so the order of fields in the JSON is not
        // fixed either.
        return Gson().toJson(mParasMap)
    }

    fun set7DayRangeDateParas(hospitalType: String) {
        // An offset of -6 days through the end of today covers seven calendar days including
        // today. Both ends are converted to local yyyy-MM-dd strings.
        val fromDate = DossierCalendarUtil.getFromTodayUtcDate(-6)
        val endDate = TimeUtil.getToadyLastUtcDate()

        val minDate = TimeUtil.utc2Local(fromDate, "yyyy-MM-dd")
        val maxDate = TimeUtil.utc2Local(endDate, "yyyy-MM-dd")

        putDateRangeParas(hospitalType, minDate, maxDate)
    }

}
