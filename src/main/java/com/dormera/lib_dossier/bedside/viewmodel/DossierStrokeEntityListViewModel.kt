/*
 * Holds the search, status, filter and sort state for a paged list of entities and turns it into
 * list requests to the shared DossierEntityRepository. refreshList and loadMoreList both build a
 * GetEntityListRequestData from the cached user, getParasData (the filters as a JSON map) and
 * getOrderData, then handle the response in a repository callback. refreshList fetches page 1,
 * replaces the list and records the total for the current status, while loadMoreList appends the
 * next page. mPageNumber, mCanLoadMore and mListVersion are shared by both paths, so a refresh
 * makes any load-more response still in flight be discarded. The setters only change state: only
 * setDossierEntityProFilter reloads by itself, and the other setters need a refreshList call
 * afterwards.
 */
package com.dormera.lib_dossier.bedside.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityCountInfo
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityFilterBean
import com.dormera.lib_dossier.entity.model.request.EntityDeleteRequestData
import com.dormera.lib_dossier.entity.model.request.EntityValidityRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityListRequestData
import com.dormera.lib_dossier.entity.model.response.GetBedsideListResponseData
import com.dormera.lib_dossier.entity.repository.DossierEntityRepository
import com.dormera.lib_dossier.model.CommonSearchBean
import com.dormera.lib_dossier.model.CommonStatusBean
import com.dormera.lib_dossier.model.DossierFilterCheckBean
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.lib_dossier.model.DossierOrderBean
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.model.clear
import com.dormera.lib_dossier.model.clearData
import com.dormera.lib_dossier.model.isEmpty
import com.dormera.lib_dossier.model.parasData
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * 卒中随诊ViewModel
 */
open class DossierStrokeEntityListViewModel  constructor( val systemId:String): ViewModel() {

    // 准备loadmore的标志
    var mCanLoadMore: Boolean = false

    //响应的是卒中病人列表相关。
    var status: Int = -100//-100 所有，1000 上报
    /**
     * getParasData adds this bean and the other filter beans to the request map under their
     * filterKey, but only when they are not empty.
     */
    var mMainDiagSelectFilterBean = DossierFilterCheckBean("Diagnosis_Code_U")
    var mIfDiagnosisSelectFilterBean =  DossierFilterItemBean("","","Operation_S")
    var mHazardFilterBean = DossierFilterItemBean("", "", "Risk_Factor_Code_UU")
    var mRiskFilterBean = DossierFilterItemBean("", "", "RiskScale_Code_U")
    var mClinicTimeFilterBean = DossierFilterRangeBean("", "", "", "","VISITDATE_R")
    /**
     * Nullable; while it is null, setDossierEntityProFilter changes nothing (though it still
     * refreshes), and getParasData skips every filter nested in it.
     */
    var mDossierStrokeEntityMoreFilterBean: DossierStrokeEntityFilterBean? =  DossierStrokeEntityFilterBean()
    var mEntitySourceFilterBean = DossierFilterItemBean("", "", "Source_Type_M")
    var mFollowupScheduledTimeFilterBean = DossierFilterRangeBean("", "", "", "","Validity_Start_DateTime_R")

    //【建档时间 / 病例卡号 / 病人姓名 / 身份证号】
    var mSearchInfo: CommonSearchBean = CommonSearchBean()
    //新接口可以多个状态 目前传递的是数组形式
    var mStatusString: CommonStatusBean = CommonStatusBean()


    //关于数据源
    private val mRepository: DossierEntityRepository = DossierEntityRepository.getInstance()
    //统计数据
    private val entityCountInfo = DossierStrokeEntityCountInfo()
    //列表数据
    private val _strokeListLiveData = MutableLiveData<ArrayList<DossierStrokeEntity>>()
    /**
     * refreshList and loadMoreList mutate one ArrayList and reassign it, so observers get the same
     * list instance on each update, with new contents.
     */
    val strokeListLiveData: LiveData<ArrayList<DossierStrokeEntity>> = _strokeListLiveData
    //刷新和加载状态
    val refreshStateLiveData = MicroStateLiveData<GetBedsideListResponseData>()
    val loadMoreStateLiveData = MicroStateLiveData<GetBedsideListResponseData>()

    //从第1页，第1页就可以拿到分页的信息
    private var mPageNumber: Int = 1
    /**
     * Bumped by every refreshList call. loadMoreList captures it before its request and drops its
     * result if the value has changed, so a late page is never appended to a newer list.
     */
    private var mListVersion: Int = 0
    //每页尺寸
    var mPageSize: Int = 10

    //排序信息
    var mCreateTimeOrder =
        DossierOrderBean(
            BEDSIDE_ORDER_CREATE_TIME,
            "建档时间",
            0
        )
    /**
     * getOrderData sends only one sort key, checking create time first, then this, then edit time,
     * so this order applies only while the create-time sort value is empty.
     */
    var mInHospitalTimeOrder =
        DossierOrderBean(
            "ADMISSIONDATE",
            "住院时间",
            0
        )
    /**
     * Starts with sortType 2 while the other two orders start with 0, so which key is sent by
     * default depends on how ArrayConstant.getSortValueByType maps those types.
     */
    var mEditTimeOrder =
        DossierOrderBean(
            "EditTime",
            "最后编辑时间",
            2
        )

    /**
     * Working copy of the system id used by the list requests and the filter map; the constructor
     * property systemId stays unchanged.
     */
    private var mSystemId:String= systemId;

    /**
     * This changes the value refreshList, loadMoreList and getParasData use.
     * setValidityBeOverdue reads the constructor systemId.
     */
    fun setSystemId(systemId:String){
        mSystemId =systemId;
    }

    /**
     * Always requests page 1 with the current filters and order. On response, it replaces the list
     * contents and updates the count for the current status.
     */
    fun refreshList() {
        LogUtils.d("refreshPatientList")
        // Bumped before launching, so any loadMoreList response that arrives after this point sees
        // a mismatch and is ignored.
        mListVersion++
        viewModelScope.launch {
            //先拿数据的基本信息
            val userBean = DossierCacheUtil.getUserBean()!!
            val getBedsideListRequestData= GetEntityListRequestData(
                account = userBean.userinfo!!.account!!,
                uuCode = userBean.userinfo!!.uuCode!!,
                size =  mPageSize,
                number = 1, // 默认总是从分页1开始
                systemID=mSystemId,
                projectID=DossierCacheUtil.getProjectId(),
                paras = getParasData(),
                order = getOrderData()
            )
            LogUtils.d("===========$getBedsideListRequestData")
            LogUtils.d(loadMoreStateLiveData)
            // The callback assigns LiveData.value, which is only allowed on the main thread, so
            // the callback has to run there.
            mRepository.getEntityList(getBedsideListRequestData, refreshStateLiveData) {
                mPageNumber = 1
                // The existing list is cleared and reused. If the response has no data, the
                // cleared list is still published, so the screen shows an empty list.
                val list = _strokeListLiveData.value ?: arrayListOf()
                list.clear()
                it.dataEntity?.data?.also { data ->
                    list.addAll(data.list)
                    // status decides which single counter receives the total, and
                    // refreshEntityCountInfo sets every other counter to -1. For example, status 0
                    // with count "25" gives count0 = 25 and all other counters -1. A status with
                    // no branch here, such as 1, leaves the counters as they were.
                    when (status) {
                        -100, 1000 -> {
                            refreshEntityCountInfo(
                                countall = data.count
                            )
                        }
                        10003 -> {
                            refreshEntityCountInfo(
                                count3 = data.count
                            )
                        }
                        -1 -> {
                            refreshEntityCountInfo(
                                countUnStart = data.count
                            )
                        }
                        0 -> {
                            refreshEntityCountInfo(
                                count0 = data.count
                            )
                        }
                        2 -> {
                            refreshEntityCountInfo(
                                count2 = data.count
                            )
                        }
                        3 -> {
                            refreshEntityCountInfo(
                                countPassed = data.count
                            )
                        }
                        4 -> {
                            refreshEntityCountInfo(
                                count4 = data.count
                            )
                        }
                    }
                }
                // Runs after mPageNumber is reset to 1, so load-more is possible whenever the
                // total count spans more than one page.
                setCalLoadMore(it.dataEntity?.data?.count)
                _strokeListLiveData.value = list
            }
        }


    }

    /**
     * 向后延期请求
     */
    internal suspend fun setValidityBeOverdue(caseUid:String?,time: String) : Flow<DossierResultBean<String>> {
        // Needs the same non-null user fields as the list requests. Unlike those requests, the
        // system id here is the constructor value, not mSystemId.
        val userBean = DossierCacheUtil.getUserBean()!!
        // Every "Z" is removed from time and surrounding whitespace is trimmed before it is sent
        // as the end of validity.
        val requestData = EntityValidityRequestData(
            account = userBean.userinfo!!.account!!,
            uuCode = userBean.userinfo!!.uuCode!!,
            projectID = DossierCacheUtil.getProjectId(),
            systemID = this.systemId,
            caseUid=caseUid,
            validity_end_datetime=time.replace("Z","").trim()
        )
        // onEach only runs while the caller collects the flow, and it shows one short toast per
        // emitted result's msg.
        return mRepository.getEntityDelay(requestData).onEach{
            ToastUtils.showShort(it.msg)
        }
    }

    /**
     * 计算是否可以loadMore
     * 比如我分页是1，10个一页，总共有16个，算2页，那么下次就可以加载More
     */
    private fun setCalLoadMore(countStr: String?){
        // 计算是否可以划拉加载更多
        countStr?.toIntOrNull()?.run {
            // Rounds up: with a count of 20 and a page size of 10 the remainder is 0 and pageCount
            // is 2, and a count of 0 gives 0 pages, so mCanLoadMore becomes false. mPageSize must
            // be above 0, since the division would throw on 0.
            val devide = this / mPageSize
            val pageCount = if (this % mPageSize > 0) (devide + 1) else devide
            // 总页数大于当前页时可以加载更多
            mCanLoadMore = pageCount > mPageNumber
        } ?: kotlin.run {
            // A missing or non-numeric count turns load-more off.
            mCanLoadMore = false
        }
    }

    //格式化状态统计数据
    private fun refreshEntityCountInfo(
        count0: String? = null,
        count2: String? = null,
        count3: String? = null,
        count4: String? = null,
        countall: String? = null,
        countUnStart: String? = null,
        countPassed: String? = null,
        countNoPass: String? = null
    ) {
        // Every parameter defaults to null, so each call rewrites all eight counters: the one
        // passed in gets its parsed value and the rest are set to -1.
        try {
            val count0Int = count0?.toIntOrNull()
            val count2Int = count2?.toIntOrNull()
            val count3Int = count3?.toIntOrNull()
            val count4Int = count4?.toIntOrNull()
            val countallInt = countall?.toIntOrNull()
            val countUnStartInt = countUnStart?.toIntOrNull()
            val countPassedInt = countPassed?.toIntOrNull()
            val countNoPassInt = countNoPass?.toIntOrNull()

            // -1 marks a counter with no known value, either because it was not passed or because
            // its text is not a whole number.
            entityCountInfo.count0 = count0Int ?: -1
            entityCountInfo.count2 = count2Int ?: -1
            entityCountInfo.count3 = count3Int ?: -1
            entityCountInfo.count4 = count4Int ?: -1
            entityCountInfo.countAll = countallInt ?: -1
            entityCountInfo.countUnStart = countUnStartInt ?: -1
            entityCountInfo.countPassed = countPassedInt ?: -1
            entityCountInfo.countNoPass = countNoPassInt ?: -1
        } catch (e: Exception) {
            LogUtils.e("refreshEntityCountInfo e:" + e.message)
        }
    }

    //拿到当前的统计信息
    fun getEntityCountInfo() : DossierStrokeEntityCountInfo {
        // Returns the one shared instance, which later refreshes mutate in place, so a held
        // reference always shows the latest counts.
        return entityCountInfo
    }

    /**
     * Requests page mPageNumber + 1 with the same filters and order as a refresh, and appends the
     * result to the current list.
     */
    fun loadMoreList(){
        val version = mListVersion
        viewModelScope.launch {
            val userBean = DossierCacheUtil.getUserBean()!!
            val getBedsideListRequestData= GetEntityListRequestData(
                account = userBean.userinfo!!.account!!,
                uuCode = userBean.userinfo!!.uuCode!!,
                systemID = mSystemId,
                projectID = DossierCacheUtil.getProjectId(),
                number = mPageNumber + 1, // 从+1页开始拿
                size =  mPageSize,
                paras = getParasData(),
                order = getOrderData()
            )
            LogUtils.d("===========$getBedsideListRequestData")
            mRepository.getEntityList(getBedsideListRequestData, loadMoreStateLiveData) {
                // The version check skips the whole update, so neither the page number nor the
                // list changes for a response made stale by a newer refresh.
                if (version != mListVersion) return@getEntityList
                // The page number advances only inside the response callback, so issuing a request
                // alone does not move the page.
                mPageNumber += 1
                // If no list has been published yet, this page starts a new list instead of
                // appending.
                val list = _strokeListLiveData.value ?: arrayListOf()
                it.dataEntity?.data?.also { data ->
                    list.addAll(data.list)
                }
                // Re-checks load-more against the page just reached. With 30 items in pages of 10,
                // reaching page 3 turns mCanLoadMore off.
                setCalLoadMore(it.dataEntity?.data?.count)
                _strokeListLiveData.value = list
            }
        }

    }

    /**
     * Picks the search key from the text: an empty value clears the search, a value matching an
     * 18-digit ID card pattern searches by ID number, and any other text searches by name. It does
     * not reload the list.
     */
    fun setSearchValue(value: String) {
        if (TextUtils.isEmpty(value)) {
            mSearchInfo.clear()
        } else if (RegexUtils.isIDCard18(value)) {
            setIdNumberSearchValue(value)
        } else {
            setNameSearchValue(value)
        }
    }

    /**
     * Overwrites any earlier search, so only one search key is ever sent.
     */
    fun setNameSearchValue(value: String) {
        mSearchInfo.searchKey = "Name_L"
        mSearchInfo.value = value
    }

    fun setIdNumberSearchValue(value: String) {
        mSearchInfo.searchKey = "ID_Number_M"
        mSearchInfo.value = value
    }

    /**
     * Stored under Status_U. getParasData adds this after its own status keys, so it overwrites a
     * Status_U that was set from status 2.
     */
    fun setStatusSttingValue(value: Array<String>) {
        mStatusString.searchKey = "Status_U"
        mStatusString.value = value
    }

    /**
     * tag must be numeric, since toInt throws on other text. Tags 0 to 4 pick the nested filter to
     * update, and any other number changes nothing but still reloads.
     */
    fun setDossierEntityProFilter(tag: String, data: DossierFilterItemBean) {
        when (tag.toInt()) {
            1 -> {
                //住院时间
                mDossierStrokeEntityMoreFilterBean?.run {
                    mInHospitalSelectFilterBean?.run {
                        // Both an empty value and "-1" clear this filter instead of setting it.
                        if (!data.value.isNullOrEmpty() && data.value != "-1") {
                            // Expects "min,max": "a,b" gives minValue "a" and maxValue "b", and
                            // parts after the second are ignored. A value with no comma has no
                            // second part to read.
                            var mainValue = data.value.split(",")
                            minLabel = "最小时间"
                            minValue = mainValue.get(0)
                            maxLabel = "最大时间"
                            maxValue = mainValue.get(1)
                        } else {
                            clearData()
                        }
                    }
                }

            }

            2 -> {
                //出院时间
                mDossierStrokeEntityMoreFilterBean?.run {
                    mOutHospitalSelectFilterBean?.run {
                        // Same "min,max" rule as the in-hospital branch; empty or "-1" clears the
                        // filter.
                        if (!data.value.isNullOrEmpty() && data.value != "-1") {
                            var mainValue = data.value.split(",")
                            minLabel = "最小时间"
                            minValue = mainValue.get(0)
                            maxLabel = "最大时间"
                            maxValue = mainValue.get(1)
                        } else {
                            clearData()
                        }
                    }
                }
            }
            0 -> {
                //就诊类型
                mDossierStrokeEntityMoreFilterBean?.run {
                    mTreatmentTypeSelectFilterBean?.run {
                        if (!data.value.isNullOrEmpty() && data.value != "-1") {
                            // Appends rather than replaces, so selecting the same item twice adds
                            // it twice. The list is emptied only by the clearing branch.
                            list.add(data)
                        } else {
                            clearData()
                        }
                    }
                }
            }

            3 -> {
                //管理名称
                mDossierStrokeEntityMoreFilterBean?.run {
                    mFollowupVisitNameSelectFilterBean?.run {
                        if (!data.value.isNullOrEmpty() && data.value != "-1") {
                            // A single value is stored, so a new selection replaces the previous
                            // one.
                            value = data.value.toString()
                        } else {
                            clearData()
                        }
                    }
                }
            }

            4 -> {
                //随访时间
                mDossierStrokeEntityMoreFilterBean?.run {
                    mFollowupVisitTimeSelectFilterBean?.run {
                        if (!data.value.isNullOrEmpty() && data.value != "-1") {
                            // Same "min,max" split as the hospital time branches.
                            val s = data.value.split(",")
                            minLabel = "最小时间"
                            minValue = s.get(0)
                            maxLabel = "最大时间"
                            maxValue = s.get(1)
                        } else {
                            clearData()
                        }
                    }
                }
            }
        }
        // Reloads from page 1 for every tag, including ones that changed nothing.
        refreshList()
    }

    /**
     * Collects the status keys, filters and search into a map and serializes it with Gson. Because
     * later puts with the same key overwrite earlier ones, the order of the blocks decides which
     * value wins.
     */
    private fun getParasData(): String {
        var maps: MutableMap<String, Any?> = HashMap()

        // Status 1000 sends the reported code 2 plus caseUPType_S: 1 for S02, 2 for S03, and none
        // for other system ids. No Status_M key is sent.
        if (status == 1000) {
            if(mSystemId=="S02"){
                maps["caseUPType_S"] = 1;
            } else if(mSystemId=="S03"){
                maps["caseUPType_S"] = 2;
            }

            maps["Reported_Status_CSDC_Code_M"] = 2;  //已上报
            if (maps.containsKey("Status_M")) {
                maps.remove("Status_M");
            }
        }
        else {
            // Status -100 adds no status key at all, so every status is returned.
            if (status != -100) {
                // Under this system label, status 2 also matches status 3 through Status_U, and
                // status -1 adds IS_OverTime_Code_M "2". For example, status -1 gives Status_M
                // "-1" and IS_OverTime_Code_M "2".
                if (DossierSystemIdUtil.getSystemIdLabel(mSystemId) == "随访档案") {
                    if(status == 2 ){
                        maps["Status_U"] = arrayListOf("2", "3")
                    }else{
                        maps["Status_M"] = status.toString()//因为是数字类型，只传后台数字部分用，
                    }

                    if(status!=0 && status!=2){
                        if(status == -1){
                            maps["IS_OverTime_Code_M"]="2"
                        }
                    }
                } else {//卒中随访档案
                    maps["Status_M"] = status.toString()//因为是数字类型，只传后台数字部分用，

                }

            }
        }

        // For 10003 the branch above has already put Status_M, and it is removed here, so the map
        // ends with IS_OverTime_Code_M "1" and no Status_M.
        if (status == 10003) {

           maps["Status_M"] = -1;
           maps["IS_OverTime_Code_M"] = "1";
            if (maps.containsKey("Status_M")) {
                maps.remove("Status_M");
            }

        }


        // parasData produces the value sent for a bean, and isEmpty keeps unset filters out of the
        // request.
        if (!mMainDiagSelectFilterBean.isEmpty()) {
            maps.put(mMainDiagSelectFilterBean.filterKey, mMainDiagSelectFilterBean.parasData());
        }
        if (!mIfDiagnosisSelectFilterBean.isEmpty()) {
            maps.put(mIfDiagnosisSelectFilterBean.filterKey, mIfDiagnosisSelectFilterBean.parasData());
        }
        if(!mEntitySourceFilterBean.isEmpty()){
            maps.put(mEntitySourceFilterBean.filterKey, mEntitySourceFilterBean.parasData());
        }
        if(!mFollowupScheduledTimeFilterBean.isEmpty()){
            maps.put(mFollowupScheduledTimeFilterBean.filterKey, mFollowupScheduledTimeFilterBean.parasData());
        }


        // The key is Name_L or ID_Number_M, whichever setSearchValue chose last.
        if (!mSearchInfo.isEmpty()) {
            //searchKey是 ID_Number_M or Name_L; 按照项目的约定来的。
            maps.put(mSearchInfo.searchKey, mSearchInfo.value);
        }

        if (!mStatusString.isEmpty()) {
            //searchKey是固定的Status_U
            maps.put(mStatusString.searchKey, mStatusString.value);
        }

        //下面是更多筛选内部的筛选
        mDossierStrokeEntityMoreFilterBean?.run {
            if (!mSexSelectFilterBean.isEmpty()) {
                maps.put(mSexSelectFilterBean.filterKey, mSexSelectFilterBean.parasData())
            }
            if (!mAgeSelectFilterBean.isEmpty()) {
                maps.put(mAgeSelectFilterBean.filterKey, mAgeSelectFilterBean.parasData())
            }
            if (!mInHospitalSelectFilterBean.isEmpty()) {
                maps.put(
                    mInHospitalSelectFilterBean.filterKey,
                    mInHospitalSelectFilterBean.parasData()
                )
            }
            if (!mInHospitalSelectFilterBean.isEmpty()) {
                maps.put(
                    mInHospitalSelectFilterBean.filterKey,
                    mInHospitalSelectFilterBean.parasData()
                )
            }
            if (!mOutHospitalSelectFilterBean.isEmpty()) {
                maps.put(
                    mOutHospitalSelectFilterBean.filterKey,
                    mOutHospitalSelectFilterBean.parasData()
                )
            }
            if (!mTreatmentTypeSelectFilterBean.isEmpty()) {
                maps.put(
                    mTreatmentTypeSelectFilterBean.filterKey,
                    mTreatmentTypeSelectFilterBean.parasData()
                )
            }

            if (!mFollowupVisitNameSelectFilterBean.isEmpty()) {
                maps.put(
                    mFollowupVisitNameSelectFilterBean.filterKey,
                    mFollowupVisitNameSelectFilterBean.parasData()
                )
            }

            if (!mFollowupVisitTimeSelectFilterBean.isEmpty()) {
                maps.put(
                    mFollowupVisitTimeSelectFilterBean.filterKey,
                    mFollowupVisitTimeSelectFilterBean.parasData()
                )
            }

            if (!mInquiryTimeFilterBean.isEmpty()) {
                maps.put(
                    mInquiryTimeFilterBean.filterKey,
                    mInquiryTimeFilterBean.parasData()
                )
            }

            if (!mReportSelectFilterBean.isEmpty()) {
                maps.put(
                    mReportSelectFilterBean.filterKey,
                    mReportSelectFilterBean.parasData()
                )
            }

            if(!mClinicTimeFilterBean.isEmpty()){
                maps.put(
                    mClinicTimeFilterBean.filterKey,
                    mClinicTimeFilterBean.parasData()
                )
            }
            if(!mHazardFilterBean.isEmpty()){
                maps.put(
                    mHazardFilterBean.filterKey,
                    mHazardFilterBean.parasData()
                )
            }

            if(!mRiskFilterBean.isEmpty()){
                maps.put(
                    mRiskFilterBean.filterKey,
                    mRiskFilterBean.parasData()
                )
            }

            if(!mClinicianNameFilterBean.isEmpty()){
                maps.put(
                    mClinicianNameFilterBean.filterKey,
                    mClinicianNameFilterBean.parasData()
                )
            }

        }



        //查询的是当前用户的部门
        val userBean = DossierCacheUtil.getUserBean()!!
        // Always added, so every request is limited to the user's department. A null department
        // turns into the text "null".
        maps.put("Attending_Unit_M", userBean.userinfo!!.department.toString())

        if (maps.isEmpty()) {
            return ""
        }
        // Map values keep their types in the JSON: the Ints from the 1000 branch become numbers,
        // and status codes put as strings stay quoted.
        return Gson().toJson(maps)
    }

    /**
     * 删除病人
     */
    internal suspend fun entityDelete(
        data: DossierStrokeEntity
    ): Flow<DossierResultBean<String>> {
        // Needs the same non-null user fields plus a non-null UID on the entity. The project id
        // comes from DossierProjectUtil rather than DossierCacheUtil, and no system id is sent.
        val userBean = DossierCacheUtil.getUserBean()!!
        val requestData = EntityDeleteRequestData(
            userBean.userinfo!!.account!!,
            userBean.userinfo!!.uuCode!!,
            data.UID!!,
            DossierProjectUtil.getCurProject().projectId,
        )
        // Returns the repository flow unchanged, so unlike setValidityBeOverdue no toast is shown
        // and the caller must report the result.
        return mRepository.entityDelete(requestData)
    }

    /**
     * Returns "<key> <sortValue>" for the first order whose sort value is not empty, checking
     * create time, then admission time, then edit time. It returns "" when none has a sort value.
     */
    private fun getOrderData(): String {
        val createSortValue = ArrayConstant.getSortValueByType(mCreateTimeOrder.sortType)
        val inhospitalSortValue = ArrayConstant.getSortValueByType(mInHospitalTimeOrder.sortType)
        val editSortValue = ArrayConstant.getSortValueByType(mEditTimeOrder.sortType)
        return when {
            !TextUtils.isEmpty(createSortValue) -> {
                "${mCreateTimeOrder.key} $createSortValue"
            }
            !TextUtils.isEmpty(inhospitalSortValue) -> {
                "${mInHospitalTimeOrder.key} $inhospitalSortValue"
            }
            !TextUtils.isEmpty(editSortValue) -> {
                "${mEditTimeOrder.key} $editSortValue"
            }
            else -> ""
        }
    }

    /**
     * Alias for mPageSize. Changing it mid-list makes setCalLoadMore compare pages of the new size
     * with a page number counted in the old size, so a refreshList should follow.
     */
    var pageSize: Int
        get() = mPageSize
        set(value) {
            mPageSize = value
        }

    /**
     * BEDSIDE_ORDER_CREATE_TIME is the key of mCreateTimeOrder, so it begins the order string
     * whenever create-time sorting is active.
     */
    companion object {
        //排序
        const val BEDSIDE_ORDER_CREATE_TIME = "CREATETIME"
        const val BEDSIDE_ORDER_DESC = "desc"
        const val BEDSIDE_ORDER_ASC = "asc"
    }



}
