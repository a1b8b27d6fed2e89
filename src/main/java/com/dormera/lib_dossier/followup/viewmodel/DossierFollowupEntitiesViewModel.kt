/*
 * Extends the entity-list view model with follow-up calendar state. It tracks a selected day, set
 * from either calendar type, which yields a time range for the future-task list. It separately
 * tracks a calendar year, month and day that key cached calendar data. A filter bean for the
 * future-task list is kept apart from the per-page filters. Filter setters write the same value
 * into every page bean and the future bean, then call onMoreFilterChanged for each index.
 * loadCalendar fetches schedules for a date range, posts them to LiveData and caches them under
 * whatever calendar year and month are set when the response arrives.
 */
package com.dormera.lib_dossier.followup.viewmodel

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityCountInfo
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityFilterBean
import com.dormera.lib_dossier.entity.viewmodel.DossierEntitiesViewModel
import com.dormera.lib_dossier.followup.model.CalendarDayBean
import com.dormera.lib_dossier.followup.model.request.GetFollowupCalendarRequestData
import com.dormera.lib_dossier.followup.model.response.CalendarFollowVisitScheduledBean
import com.dormera.lib_dossier.followup.repository.DossierFollowupRepository
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.util.DoCalendarCacheHelper
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierCalendarUtil
import com.dormera.lib_scoring_tool.util.TimeUtil
import kotlinx.coroutines.flow.FlowCollector

class DossierFollowupEntitiesViewModel(systemId: String, pagerCount: Int) :
    DossierEntitiesViewModel(systemId, pagerCount) {

    companion object {
        /**
         * Sits outside the page indices so the future list gets its own filter bean in
         * getFilterBean; if pagerCount exceeded 100, index 100 would match a page bean first.
         */
        private const val FUTURE_TASK_LIST_PAGER_INDEX = 100
    }

    val futureTaskListPagerIndex: Int
        get() = FUTURE_TASK_LIST_PAGER_INDEX

    /**
     * Stays zero until one of the set-date methods runs.
     */
    var selectTimeInMillis = 0L
            private set

    val selectDate: Triple<Int, Int, Int>
        get() = Triple(mSelectCalendarYear, mSelectCalendarMonth, mSelectCalendarDayOfMonth)

    private var mSelectCalendarYear = 0
    private var mSelectCalendarMonth = 0
    private var mSelectCalendarDayOfMonth = 0

    private val mRepository = DossierFollowupRepository.getInstance()

    /**
     * Starts at the start of today in UTC, so the future range covers today before any day is
     * chosen.
     */
    private var mSelectCalendarDate = TimeUtil.getToadyStartUtcDate()

    fun setSelectCalendarDate(dayBean: CalendarDayBean) {
        mSelectCalendarDate = TimeUtil.getUtcDate(dayBean.timeInMillis)
        selectTimeInMillis = dayBean.timeInMillis
        mSelectCalendarYear = dayBean.year
        mSelectCalendarMonth = dayBean.month
        mSelectCalendarDayOfMonth = dayBean.dayOfMonth
    }

    fun setSelectCalendarNewDate(dayBean: Calendar?) {
        // A null day leaves the previous selection untouched.
        if (dayBean == null) {
            return
        }
        mSelectCalendarDate = TimeUtil.getUtcDate(dayBean.getTimeInMillis())
        selectTimeInMillis = dayBean.getTimeInMillis()
        mSelectCalendarYear = dayBean.year
        mSelectCalendarMonth = dayBean.month
        mSelectCalendarDayOfMonth = dayBean.day
    }

    fun getSelectFutureScheduleRangeTime(): DossierFilterRangeBean {
        // The range runs from the selected day's start to its end as computed by
        // DossierCalendarUtil; both time strings stay empty.
        val endTime = DossierCalendarUtil.getDayEndUtcDate(mSelectCalendarDate)
        return DossierFilterRangeBean(mSelectCalendarDate, "", endTime, "")
    }

    val todayScheduleRangeTime: DossierFilterRangeBean
        get() {
            // Only the end bound is set, to the last moment of today; the start and both time
            // fields stay empty.
            val endTime = DossierCalendarUtil.getToadyLastUtcDate()
            return DossierFilterRangeBean("", "", endTime, "")
        }

    private var mCalendarYear = 0
    private var mCalendarMonth = 0
    private var mCalendarDayOfMonth = 0

    fun initTodayCalendarDate() {
        val calendar: java.util.Calendar = java.util.Calendar.getInstance()
        // java.util.Calendar months are zero-based, so March is stored as 2; DATE gives the day of
        // the month.
        mCalendarYear = calendar.get(java.util.Calendar.YEAR)
        mCalendarMonth = calendar.get(java.util.Calendar.MONTH)
        mCalendarDayOfMonth = calendar.get(java.util.Calendar.DATE)
    }

    fun setCalendarDate(year: Int, calendarMonth: Int, dayOfMonth: Int) {
        mCalendarYear = year
        mCalendarMonth = calendarMonth
        mCalendarDayOfMonth = dayOfMonth
    }

    val calendarDate: Triple<Int, Int, Int>
        get() {
            return Triple(mCalendarYear, mCalendarMonth, mCalendarDayOfMonth)
        }

    private val mFutureMoreFilterBean = DossierStrokeEntityFilterBean()
    fun setFollowupVisitNameSelectFilter(value: String) {
        // Each page bean gets the value and its own change notice, then the future bean is
        // notified through index 100.
        for (i in 0..filterList.size - 1) {
            filterList.get(i).mFollowupVisitNameSelectFilterBean.value = value
            onMoreFilterChanged(i)
        }
        mFutureMoreFilterBean.mFollowupVisitNameSelectFilterBean.value = value
        onMoreFilterChanged(FUTURE_TASK_LIST_PAGER_INDEX)
    }

    fun setFollowupMyPatientSelectFilter(value: String) {
        for (i in 0..filterList.size - 1) {
            filterList.get(i).mClinicianNameFilterBean.value = value
            onMoreFilterChanged(i)
        }
        mFutureMoreFilterBean.mClinicianNameFilterBean.value = value
        // The no-argument overload re-notifies indices 0 to 3 and the future index, so those pages
        // are notified a second time.
        setFollowupVisitNameSelectFilter()
    }

    fun setFollowupVisitNameSelectFilter() {
        // Only the list's size matters: its four entries make the loop notify indices 0 through 3,
        // and the values themselves are not read.
        val followupVisitNameValues: MutableList<Int> = java.util.ArrayList<Int>()
        followupVisitNameValues.add(-1)
        followupVisitNameValues.add(0)
        followupVisitNameValues.add(2)
        followupVisitNameValues.add(10003)
        for (i in 0..followupVisitNameValues.size - 1) {
            onMoreFilterChanged(i)
        }
        onMoreFilterChanged(FUTURE_TASK_LIST_PAGER_INDEX)
    }

    /**
     * Example with pagerCount 3: index 2 returns the page bean and 100 returns the future bean.
     * Index 5 returns a new bean that is not stored, so edits to it are lost.
     */
    override fun getFilterBean(index: Int): DossierStrokeEntityFilterBean {
        if (index in 0..<pagerCount) {
            return filterList.get(index)
        }
        if (index == FUTURE_TASK_LIST_PAGER_INDEX) {
            return mFutureMoreFilterBean
        }
        return DossierStrokeEntityFilterBean()
    }

    suspend fun loadCalendar(rangeDate: List<String>): DossierResultBean<List<CalendarFollowVisitScheduledBean>> {
        val resultDossierResultBean =
            DossierResultBean<List<CalendarFollowVisitScheduledBean>>()
        // Stays -1 if the flow emits nothing; otherwise each emission overwrites it, so the last
        // ret wins.
        resultDossierResultBean.ret = -1
        // Throws if no user is cached, or if userinfo, account, uuCode or department is null.
        val onlineUserBean = DossierCacheUtil.getUserBean()!!
        // The date list is sent as a JSON array string built by Gson.
        val flow = mRepository.getFollowupCalendar(
            GetFollowupCalendarRequestData(
                onlineUserBean.userinfo!!.account!!,
                onlineUserBean.userinfo!!.uuCode!!,
                DossierCacheUtil.getProjectId(),
                systemId, Gson().toJson(rangeDate),
                onlineUserBean.userinfo?.department!!
            )
        )
        flow.collect(FlowCollector { value ->
            LogUtils.d("collect getFollowupCalendar")
            resultDossierResultBean.ret = value.ret
            if (value.ret == 0) {
                if (value.data != null) {
                    mCalendarDataChangedLiveData1.postValue(
                        value
                            .data
                    )
                    // Keyed by the calendar year and month fields, not by the selected day, as
                    // they stand when the response arrives.
                    calendarCacheHelper.putCalendarCacheMapData(
                        mCalendarYear, mCalendarMonth,
                        value.data!!
                    )
                    // Posting 1 each time still notifies observers, since LiveData dispatches
                    // every posted value even when it repeats.
                    mCalendarDataChangedLiveData.postValue(1)
                }
            }
        })
        return resultDossierResultBean
    }

    private val mCalendarCacheHelper = DoCalendarCacheHelper()

    val calendarCacheHelper: DoCalendarCacheHelper
        get() = mCalendarCacheHelper

    val todayUnStartCountLiveData = MutableLiveData<Int>()
    val mCalendarDataChangedLiveData = MutableLiveData<Int>(0)
    /**
     * Receives the raw schedule list from loadCalendar, posted before the cache is updated.
     */
    val mCalendarDataChangedLiveData1 = MutableLiveData<List<CalendarFollowVisitScheduledBean>>()
    /**
     * Builds a calendar day with the given scheme colour and text; no other fields are set.
     */
    fun getSchemeCalendar(
        year: Int,
        month: Int,
        day: Int,
        color: Int,
        text: String
    ): Calendar {
        val calendar: Calendar = Calendar()
        calendar.setYear(year)
        calendar.setMonth(month)
        calendar.setDay(day)
        calendar.setSchemeColor(color)
        calendar.setScheme(text)
        return calendar
    }

    /**
     * Starts with an empty count object, so the first read is not null.
     */
    val entityCountLiveData = MutableLiveData<DossierStrokeEntityCountInfo>(DossierStrokeEntityCountInfo())

}
