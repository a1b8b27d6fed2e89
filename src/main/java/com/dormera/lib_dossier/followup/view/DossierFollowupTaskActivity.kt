/*
 * Runs a follow-up task screen made of a tabbed ViewPager2 of task lists, a calendar that folds
 * between a one-week strip and a full-month grid, a right-hand filter drawer and a follow-up-time
 * popup. Setup runs findView, initView and initData in that order, and the view model holds the
 * selected day, the shown month, the filters and the current page, which the views read and write.
 * Count and calendar LiveData from the view model flow back into the tab badges and both calendar
 * views. Picking a day stores it, syncs both calendars and the date labels, and shows a
 * future-task fragment for any day but today. Paging months first unfolds a folded calendar and
 * waits out the animation before redrawing.
 */
package com.dormera.lib_dossier.followup.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityCountInfo
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.followup.adapter.DossierFollowupEntitiesVPAdapter
import com.dormera.lib_dossier.followup.model.CalendarDayBean
import com.dormera.lib_dossier.followup.view.fragment.DossierFollowupTaskListFragment
import com.dormera.lib_dossier.followup.viewmodel.DossierFollowupEntitiesViewModel
import com.dormera.lib_dossier.model.DossierFilterCheckBean
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_dossier.util.DossierCalendarUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierListPopupWindowUtil
import com.dormera.lib_dossier.widget.DossierCalendarHeader
import com.dormera.lib_dossier.widget.DossierCalendarRVView
import com.dormera.lib_dossier.widget.DossierCommonTabView
import com.dormera.lib_dossier.widget.DossierMoreFilterCheckView
import com.dormera.lib_dossier.widget.DossierMoreFilterDateRangView
import com.dormera.lib_dossier.widget.DossierMoreFilterEditableRangView
import com.dormera.lib_dossier.widget.DossierMoreFilterSexView
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.setStatusBar
import com.dormera.lib_scoring_tool.widget.TabLayoutMediator2
import kotlinx.coroutines.delay

/**
 *
 * 日历控件替换 使用这个类 [DossierFollowupTaskNewActivity]
 *
 */
@Deprecated("日历控件替换 使用这个类 DossierFollowupTaskNewActivity")
class DossierFollowupTaskActivity : BaseNoBindingActivity() {

    /**
     * Feeds both the view-model factory and offscreenPageLimit, which becomes 3 + 1 = 4 pages kept
     * alive.
     */
    private val mPagerCount = 3
    /**
     * The factory reads EXTRA_SYSTEM_ID with !!, so touching the view model throws if the intent
     * lacks the extra; start() always puts it.
     */
    private val mViewModel: DossierFollowupEntitiesViewModel by viewModels {
        DossierInjectorUtils.provideDossierFollowEntitiesViewModelFactory(intent.getStringExtra(EXTRA_SYSTEM_ID)!!, mPagerCount)
    }
    private val mTabTitles: Array<String> by lazy { ArrayConstant.followupTaskTabTitles }
    /**
     * Building the adapter reads todayScheduleRangeTime, so the first access here also creates the
     * view model.
     */
    private val mVPAdapter by lazy { DossierFollowupEntitiesVPAdapter(this, mViewModel.todayScheduleRangeTime) }
    private val mFollowupTimeList: List<DossierFilterItemBean> by lazy { ArrayConstant.generateFollowupTimeOptions() }

    /**
     * Written by onTabSelected and handed to the mediator's attach, so a rebind reselects the last
     * chosen tab.
     */
    private var mCurVPPosition = 0 // ViewPager2切换后保留选中tab

    private lateinit var toolbarView: JHToolbarView
    private lateinit var tlScore: TabLayout
    private lateinit var vpEntities: ViewPager2

    private lateinit var ivBesideSearch: ImageView
    private lateinit var dlRight: DrawerLayout

    private lateinit var moreFilterSex: DossierMoreFilterSexView
    private lateinit var moreFilterAge: DossierMoreFilterEditableRangView
    private lateinit var moreFilterInHospitalTime: DossierMoreFilterDateRangView
    private lateinit var moreFilterOutHospitalTime: DossierMoreFilterDateRangView
    private lateinit var moreFilterTreatmentType: DossierMoreFilterCheckView

    private lateinit var tvMoreFilterConfirm: TextView
    private lateinit var tvMoreFilterReset: TextView
    private lateinit var flFutureFollowupTaskContainer: FrameLayout
    private lateinit var viewFollowupTimeAnchor: View
    private lateinit var llFollowupTime: LinearLayout

    private lateinit var viewFullCalendar: DossierCalendarRVView
    private lateinit var viewSimpleCalendar: DossierCalendarRVView
    private lateinit var calendarHeader: DossierCalendarHeader

    private lateinit var tv_select_date: TextView
    private lateinit var tv_select_date_by_now: TextView
    private lateinit var tv_follow_visit_name: TextView
    private lateinit var iv_calendar_expand: ImageView
    private lateinit var view_calendar_expand: View

    /**
     * Assigned in initListPopupWindow; the llFollowupTime click shows it, so that init has to run
     * before the click listener can fire.
     */
    private lateinit var mFollowupTimeListPopupWindow: ListPopupWindow

    /**
     * Stops bindVPAndTabLayout from setting the adapter, adding listeners and creating a mediator
     * twice; unBindVPAndTabLayout clears it.
     */
    private var isBindVPAndTabLayout = false // 是否已绑定vp和tab
    private var mMediator: TabLayoutMediator2? = null

    /**
     * Stays null until the first non-today day is picked; hidFutureTask does nothing while it is
     * null.
     */
    private var mFutureTaskFragment: DossierFollowupTaskListFragment? = null

    override fun layoutId(): Int {
        return R.layout.do_activity_dossier_followup_entities
    }

    /**
     * Order matters: findView assigns every lateinit view before initView uses them, and initView
     * sets the calendar month before initData asks the full calendar for its date range.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        findView()
        initView()
        initData()
    }

    private fun findView() {
        toolbarView = findViewById(R.id.jh_toolbar_view)
        tlScore = findViewById(R.id.tl_entities)
        vpEntities = findViewById(R.id.vp_entities)
        dlRight = findViewById(R.id.dl_right)
        ivBesideSearch = findViewById(R.id.iv_beside_search)
        moreFilterSex = findViewById(R.id.more_filter_sex)
        moreFilterAge = findViewById(R.id.more_filter_age)
        moreFilterInHospitalTime = findViewById(R.id.more_filter_in_hospital_time)
        moreFilterOutHospitalTime = findViewById(R.id.more_filter_out_hospital_time)
        moreFilterTreatmentType = findViewById(R.id.more_filter_treatment_type)
        tvMoreFilterConfirm = findViewById(R.id.tv_confirm)
        tvMoreFilterReset = findViewById(R.id.tv_reset)
        flFutureFollowupTaskContainer = findViewById(R.id.fl_future_followup_task_container)
        viewFollowupTimeAnchor = findViewById(R.id.view_followup_time_anchor)
        llFollowupTime = findViewById(R.id.ll_date_all)
        viewFullCalendar = findViewById(R.id.view_full_calendar)
        viewSimpleCalendar = findViewById(R.id.view_simple_calendar)
        calendarHeader = findViewById(R.id.calendar_header)
        tv_select_date = findViewById(R.id.tv_select_date)
        tv_select_date_by_now = findViewById(R.id.tv_select_date_by_now)
        iv_calendar_expand = findViewById(R.id.iv_calendar_expand)
        view_calendar_expand = findViewById(R.id.view_calendar_expand)
        tv_follow_visit_name = findViewById(R.id.tv_follow_visit_name)
    }

    private fun initView() {
        setStatusBar(this, false, R.color.do_toolbar_bg, true)

        initToolbar()
        bindVPAndTabLayout()

        initFilter()

        initListPopupWindow()
        initCalendarRV()

        // Rapid taps are dropped by LimitClickUtil, keyed on the view's hash, so the search screen
        // is not opened twice.
        ivBesideSearch.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }
            DossierFollowupTaskSearchActivity.start(this, mViewModel.systemId)
        }
        // Shows the follow-up-time list; a pick is handled by the click callback set in
        // initListPopupWindow.
        llFollowupTime.setOnClickListener {
            mFollowupTimeListPopupWindow.show()
        }

        iv_calendar_expand.setOnClickListener {
            expandCalendar()
        }
    }

    /**
     * Flips isExpand before the animation starts and returns its total duration in milliseconds,
     * which switchPreMonth and switchNextMonth hand to delay. Because the flag shows the target
     * state at once, a second call mid-animation starts the opposite animation.
     */
    private fun expandCalendar(): Long {
        return if (isExpand) {
            isExpand = !isExpand
            foldAnimal()
        } else {
            isExpand = !isExpand
            expandAnimal()
        }
    }

    /**
     * False means folded with the week strip visible; true means the month grid is showing.
     */
    private var isExpand = false

    private fun initData() {

        // Null emissions are skipped; each non-null count set refreshes the four tab badges.
        mViewModel.entityCountLiveData.observe(this) {
            it?.let { setEntityCountData(it) }
        }

        loadCalendarData()

        // Only the value 1 triggers a redraw; switchMonth posts 1 when the month's data is already
        // cached, and both calendar views then repaint their counts from calendarCacheHelper.
        mViewModel.mCalendarDataChangedLiveData.observe(this) {
            if (it != null && it == 1) {
                viewSimpleCalendar.refreshCountData(mViewModel.calendarCacheHelper)
                viewFullCalendar.refreshCountData(mViewModel.calendarCacheHelper)
            }
        }

        // Only positive counts are pushed to the two calendars' today cell.
        mViewModel.todayUnStartCountLiveData.observe(this) {
            LogUtils.d("todayUnStartCountLiveData $it")
            if (it > 0) {
                viewSimpleCalendar.setTodayCount(it)
                viewFullCalendar.setTodayCount(it)
            }
        }
    }

    /**
     * launchWhenStarted suspends until the activity is at least STARTED; a null range from the
     * full calendar skips the load, and a non-zero ret shows a toast.
     */
    private fun loadCalendarData() {
        lifecycleScope.launchWhenStarted {
            viewFullCalendar.getRangeDate()?.let {
                val result = mViewModel.loadCalendar(it)
                if (result.ret != 0) {
                    ToastUtils.showShort("加载随访日历失败")
                }
            }
        }
    }

    /**
     * Does nothing when the full calendar yields no today bean; otherwise the day is stored in the
     * view model, then marked in both calendars and the date labels.
     */
    private fun setDefaultSelectDay() {
        viewFullCalendar.getTodayDayBean()?.let {
            mViewModel.setSelectCalendarDate(it)
            // 记录选中
            viewFullCalendar.setSelectItem(it)
            setSelectDate(it)
            viewSimpleCalendar.setSelectItem(it)
        }
    }

    private fun initCalendarRV() {

        // Must come first, since switchMonth below reads calendarDate, which this call fills.
        mViewModel.initTodayCalendarDate()

        switchMonth(mViewModel.calendarDate.first, mViewModel.calendarDate.second, mViewModel.calendarDate.third)

        // Runs after switchMonth because the full calendar needs its month list before it can hand
        // back today's bean.
        setDefaultSelectDay()

        calendarHeader.setOnCalendarHeaderListener(object : DossierCalendarHeader.OnCalendarHeaderListener {
            override fun onPreClick() {
                // 切换上一月
                switchPreMonth()
            }

            override fun onNextClick() {
                // 切换下一月
                switchNextMonth()
            }
        })
        // Days before today are ignored in both calendars; any other tap goes through
        // switchCalendarDay.
        viewFullCalendar.setOnItemClickListener {
            // 日期在今天之前不可随访
            if (DossierCalendarUtil.isBeforeToday(it)) {
                return@setOnItemClickListener
            }
            switchCalendarDay(it)
        }
        viewSimpleCalendar.setOnItemClickListener {
            // 日期在今天之前不可随访
            if (DossierCalendarUtil.isBeforeToday(it)) {
                return@setOnItemClickListener
            }
            switchCalendarDay(it)
        }
    }

    private fun switchPreMonth() {
        // calendarDate is (year, month, day) with a zero-based month, as the +1 in switchMonth's
        // header title shows.
        val preMonthDate = DossierCalendarUtil.getPreMonthDate(mViewModel.calendarDate.first, mViewModel.calendarDate.second)
        // When the current month is shown, the previous month falls before it and the method
        // returns, so backward paging stops at the current month.
        if (DossierCalendarUtil.isBeforeCurMonth(preMonthDate.first, preMonthDate.second)) {
            // 不能回到本月之前
            return
        }
        // When folded, the calendar unfolds first and the coroutine waits the returned 370 ms, so
        // switchMonth then sees isExpand true and sizes the grid container.
        lifecycleScope.launchWhenStarted {
            if (!isExpand) {
                delay(expandCalendar())
            }
            switchMonth(preMonthDate.first, preMonthDate.second, preMonthDate.third)
        }
    }

    private fun switchNextMonth() {
        // Forward paging has no upper limit.
        val nextMonthDate = DossierCalendarUtil.getNextMonthDate(mViewModel.calendarDate.first, mViewModel.calendarDate.second)
        lifecycleScope.launchWhenStarted {
            if (!isExpand) {
                var duration = expandCalendar()
                delay(duration)
            }
            switchMonth(nextMonthDate.first, nextMonthDate.second, nextMonthDate.third)
        }
    }

    /**
     * Stores the month in the view model, retitles the header with month + 1, rebuilds the grid
     * with the selected time so it can mark the selection, and then refreshes counts from cache or
     * loads them.
     */
    private fun switchMonth(year: Int, calendarMonth: Int, dayOfMonth: Int) {
        mViewModel.setCalendarDate(year, calendarMonth, dayOfMonth)
        calendarHeader.setTitle(year, calendarMonth + 1)
        val listData = DossierCalendarUtil.getCalendarMonthDate(year, calendarMonth, dayOfMonth, mViewModel.selectTimeInMillis)
        viewFullCalendar.setListData(listData)

        // Container height is one strip row times the row count; for example 42 cells give 6
        // weeks, and a 48 px strip gives 288 px. The division is integer division by 7.
        if (isExpand) {
            val mWidth = viewSimpleCalendar.height
            val weekCount = listData.size / 7
            view_calendar_expand.layoutParams = view_calendar_expand.layoutParams.apply {
                height = mWidth * weekCount
            }
        }
        // 判断当前月份是否加载月随访数据
        // 没加载则加载
        if (mViewModel.calendarCacheHelper.isLoadMonthData(year, calendarMonth)) {
            mViewModel.mCalendarDataChangedLiveData.postValue(1)
        } else {
            loadCalendarData()
        }
    }

    /**
     * A tapped day from a neighbouring month also switches the grid to that month, starting at day
     * 1, before the selection is marked in both views.
     */
    private fun switchCalendarDay(dayBean: CalendarDayBean) {
        mViewModel.setSelectCalendarDate(dayBean)
        if (!dayBean.isSelectedMonth) {
            switchMonth(dayBean.year, dayBean.month, 1)
        }
        // 记录选中
        viewFullCalendar.setSelectItem(dayBean)
        setSelectDate(dayBean)
        viewSimpleCalendar.setSelectItem(dayBean)
        // Today shows the pager's lists alone; any later day overlays the future-task fragment
        // filtered to that day.
        if (dayBean.isToday) {
            hidFutureTask()
        } else {
            showFutureTask()
        }
    }

    private fun initFilter() {
        initMoreFilter()

        tvMoreFilterConfirm.setOnClickListener {
            filterRefresh()
        }

        // Clears every filter view and then applies, which writes the cleared values into the view
        // model, closes the drawer and refreshes the current page.
        tvMoreFilterReset.setOnClickListener {
            moreFilterSex.reset()
            moreFilterAge.reset()
            moreFilterInHospitalTime.reset()
            moreFilterOutHospitalTime.reset()
            moreFilterTreatmentType.reset()
            filterRefresh()
        }

        dlRight.clipToPadding = false
    }

    /**
     * Tabs 0 to 3 get countUnStart, count0, count2 and count3 in turn; a missing tab, or a tab
     * whose custom view is not a DossierCommonTabView, is skipped.
     */
    private fun setEntityCountData(data: DossierStrokeEntityCountInfo) {
        tlScore.getTabAt(0)?.customView?.let {
            if (it is DossierCommonTabView) {
                it.setCount(data.countUnStart)
            }
        }
        tlScore.getTabAt(1)?.customView?.let {
            if (it is DossierCommonTabView) {
                it.setCount(data.count0)
            }
        }
        tlScore.getTabAt(2)?.customView?.let {
            if (it is DossierCommonTabView) {
                it.setCount(data.count2)
            }
        }
        tlScore.getTabAt(3)?.customView?.let {
            if (it is DossierCommonTabView) {
                it.setCount(data.count3)
            }
        }
    }

    /**
     * Sets options, titles and keys on each filter view; the saved selections are loaded later by
     * showMoreFilter when the drawer opens.
     */
    private fun initMoreFilter() {
        // 初始化性别
        moreFilterSex.initItemBean(
            DossierFilterItemBean("1", "男", "Sex_Code_M"),
            DossierFilterItemBean("2", "女", "Sex_Code_M")
        )
        // 初始化年龄
        moreFilterAge.setTitle(getString(R.string.do_age))
        moreFilterAge.setHint(getString(R.string.do_min_age), getString(R.string.do_max_age))
        // 默认限制输入数字
        moreFilterAge.setInputType(InputType.TYPE_CLASS_NUMBER)
        // 初始化入院时间
        moreFilterInHospitalTime.apply {
            setTitle(getString(R.string.do_in_hospital_time))
            setConfig(1, false)
            setRangeBean(DossierFilterRangeBean("", "", "", "", "AdmissionDate_R"))
        }
        // 初始化出院时间
        moreFilterOutHospitalTime.apply {
            setTitle(getString(R.string.do_out_hospital_time))
            setConfig(1, false)
            setRangeBean(DossierFilterRangeBean("", "", "", "", "Separation_Time_R"))
        }
        // 初始化治疗方法
        moreFilterTreatmentType.apply {
            setTitle(getString(R.string.do_treatment_type))
            initOptions(ArrayConstant.generateTreatmentTypeOptions())
            setDossierFilterCheckBean(DossierFilterCheckBean("Procedure_Code_UU"))
        }
    }

    /**
     * Copies the view model's saved selections back into the drawer before it opens, so edits
     * dropped without confirming are gone the next time.
     */
    fun showMoreFilter() {
        // 加载筛选数据
        moreFilterSex.setSelectItemBean(mViewModel.selectFilterBean.mSexSelectFilterBean)
        moreFilterAge.setRangeBean(mViewModel.selectFilterBean.mAgeSelectFilterBean)
        moreFilterInHospitalTime.setRangeBean(mViewModel.selectFilterBean.mInHospitalSelectFilterBean)
        moreFilterOutHospitalTime.setRangeBean(mViewModel.selectFilterBean.mOutHospitalSelectFilterBean)
        moreFilterTreatmentType.setDossierFilterCheckBean(mViewModel.selectFilterBean.mTreatmentTypeSelectFilterBean)

        dlRight.openDrawer(Gravity.END)
    }

    /**
     * Order: read the drawer views into selectFilterBean, close the drawer, then tell the view
     * model the current page's filters changed so it can reload with the new values.
     */
    private fun filterRefresh() {

        mViewModel.selectFilterBean.mSexSelectFilterBean = moreFilterSex.getSelectOption()
        mViewModel.selectFilterBean.mAgeSelectFilterBean = moreFilterAge.getRangeBean()
        mViewModel.selectFilterBean.mInHospitalSelectFilterBean = moreFilterInHospitalTime.getRangeBean()
        mViewModel.selectFilterBean.mOutHospitalSelectFilterBean = moreFilterOutHospitalTime.getRangeBean()
        mViewModel.selectFilterBean.mTreatmentTypeSelectFilterBean = moreFilterTreatmentType.getDossierFilterCheckBean()

        dlRight.closeDrawer(Gravity.END)

        mViewModel.onCurPagerMoreFilterChanged()
    }

    /*** Toolbar start ***/

    private fun initToolbar() {
        setToolbarTitle()
        toolbarView.setToolbarBgColor(ContextCompat.getColor(this, R.color.do_toolbar_bg))

        toolbarView.setOnBack {
            finish()
        }
    }

    private fun setToolbarTitle() {
        toolbarView.setTitle(getString(R.string.do_followup_task))
    }

    /*** Toolbar over ***/

    private fun setSelectDate(dayBean: CalendarDayBean) {
        // The month is zero-based, hence + 1 in the label; the week strip is then rebuilt from the
        // full calendar's week that holds the day.
        tv_select_date.text = "${dayBean.year}年${dayBean.month + 1}月${dayBean.dayOfMonth}日"
        tv_select_date_by_now.text = DossierCalendarUtil.getDateStrByNow(dayBean)
        viewSimpleCalendar.setListData(viewFullCalendar.getSelectWeek(dayBean))
    }

    /*** ViewPager2和TabLayout联动 start ***/

    // 绑定ViewPager2和TabLayout
    private fun bindVPAndTabLayout() {
        // Repeat calls return early until unBindVPAndTabLayout resets the flag.
        if (isBindVPAndTabLayout) {
            return
        }
        isBindVPAndTabLayout = true

        vpEntities.adapter = mVPAdapter
        vpEntities.offscreenPageLimit = mPagerCount + 1 // 缓存总页数
        // Pages change only through the tabs, since swiping is turned off.
        vpEntities.isUserInputEnabled = false // 禁止用户手动滑动ViewPager

        tlScore.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Null tabs are ignored; the stored position is what a later attach restores.
                tab?.let { mCurVPPosition = it.position }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        vpEntities.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The view model keeps the shown page index, which onCurPagerMoreFilterChanged can
                // use to refresh that page.
                mViewModel.mCurPagerIndex = position
            }
        })

        // Each tab gets its title and a DossierCommonTabView, the view type that
        // setEntityCountData looks for when setting the counts.
        mMediator = TabLayoutMediator2(tlScore, vpEntities, TabLayoutMediator2.TabConfigurationStrategy { tab, position ->
            tab.text = mTabTitles[position]
            tab.customView = DossierCommonTabView(this).apply {
                this.setTitle(mTabTitles[position])
            }
        })
        // 绑定ViewPager
        mMediator?.attach(mCurVPPosition)
    }

    /**
     * Detaches the mediator and clears the flag, so bindVPAndTabLayout could bind again.
     */
    private fun unBindVPAndTabLayout() {
        mMediator?.detach()
        isBindVPAndTabLayout = false
    }

    override fun onDestroy() {
        unBindVPAndTabLayout()
        super.onDestroy()
    }

    /*** ViewPager2和TabLayout联动 over ***/

    override fun onBackPressed() {
        // Back closes an open filter drawer first and leaves the screen only when the drawer is
        // shut.
        if (dlRight.isDrawerOpen(Gravity.END)) {
            dlRight.closeDrawer(Gravity.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with the collect screen's request code marks entity data as changed,
        // by setting the LiveData value to 1 on the main thread.
        if (requestCode == DossierStoreEntityCollectActivity.BEDSIDE_COLLECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mViewModel.entityDataChangedLiveData.value = 1
        }
    }

    /*** 显示未来任务部分 ***/
    private fun addFutureTaskFragment() {
        mFutureTaskFragment = DossierFollowupTaskListFragment.newInstance(-1, mViewModel.futureTaskListPagerIndex)
        // The trailing true adds the fragment hidden; showFutureTask sets its time filter and
        // refreshes it before showing it.
        FragmentUtils.add(supportFragmentManager, mFutureTaskFragment!!, R.id.fl_future_followup_task_container, true)
    }

    private fun showFutureTask() {
        if (mFutureTaskFragment == null) {
            addFutureTaskFragment()
        }
        // The range comes from the view model's selected future day; the filter is set and the
        // refresh started before the fragment is made visible.
        val rangeTimeBean = mViewModel.getSelectFutureScheduleRangeTime()
        mFutureTaskFragment!!.setFollowScheduledFilterTime(rangeTimeBean.minValue, rangeTimeBean.maxValue)
        mFutureTaskFragment!!.autoRefresh()
        FragmentUtils.show(mFutureTaskFragment!!)
    }

    private fun hidFutureTask() {
        if (mFutureTaskFragment == null) {
            return
        }
        // Only hides the fragment, keeping it and its state for the next non-today day.
        FragmentUtils.hide(mFutureTaskFragment!!)
    }
    /*** 显示未来任务部分 over ***/

    /*** 随访时间日期选择 ***/
    private fun initListPopupWindow() {
        // A pick dismisses the popup, stores the option's value as the follow-up filter in the
        // view model and shows its label in tv_follow_visit_name.
        mFollowupTimeListPopupWindow = DossierListPopupWindowUtil.initializeListPopupMenuLeft(this, mFollowupTimeList, viewFollowupTimeAnchor) { _, _, position, _ ->
            mFollowupTimeListPopupWindow.dismiss()
            mViewModel.setFollowupVisitNameSelectFilter(mFollowupTimeList[position].value)
            setFilterSelectedView(tv_follow_visit_name, mFollowupTimeList[position].label, mFollowupTimeList[position].label)
        }
    }
    /*** 随访时间日期选择 over ***/

    /*** 日历动画 ***/
    private fun expandAnimal(): Long {
        // The week strip is hidden before the container grows to the month grid's height.
        viewSimpleCalendar.visibility = View.INVISIBLE
        val animatorSet = AnimatorSet()
        val mWidth = viewSimpleCalendar.height

        // Grows the container from the strip's height to the full calendar's height over 250 ms.
        val firstAnimal = ValueAnimator.ofFloat(mWidth.toFloat(), viewFullCalendar.height.toFloat())
        firstAnimal.duration = 250
        firstAnimal.addUpdateListener {
            val value = it.animatedValue as Float
            view_calendar_expand.layoutParams = view_calendar_expand.layoutParams.apply {
                height = value.toInt()
            }
        }
        // Arrow rotation of 120 ms, played after the height change.
        val secondAnimal = ObjectAnimator.ofFloat(iv_calendar_expand, "rotation", 0F, 180F).apply {
            duration = 50 * 2 + 20
        }
        animatorSet.playSequentially(firstAnimal, secondAnimal) // 组合动画执行
        animatorSet.start()

        // 250 + 120 = 370 ms, the two animators played one after the other. switchPreMonth and
        // switchNextMonth delay by this value, so keep it in step with both durations.
        return 5 * 50 + 120
    }

    private fun foldAnimal(): Long {
        val animatorSet = AnimatorSet()
        val mWidth = viewSimpleCalendar.height
        // Shrinks the container from the full calendar's height back to the strip's height over
        // 250 ms.
        val firstAnimal = ValueAnimator.ofFloat(viewFullCalendar.height.toFloat(), mWidth.toFloat()).apply {
            duration = 250
        }
        firstAnimal.addUpdateListener {
            val value = it.animatedValue as Float
            view_calendar_expand.layoutParams = view_calendar_expand.layoutParams.apply {
                height = value.toInt()
            }
        }
        firstAnimal.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            // The week strip becomes visible again only once the shrink has finished.
            override fun onAnimationEnd(animation: Animator?) {
                viewSimpleCalendar.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })

        // Turns the arrow back to 0 degrees after the shrink.
        val secondAnimal = ObjectAnimator.ofFloat(iv_calendar_expand, "rotation", 180F, 0F).apply {
            duration = 50 * 2 + 20
        }
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            // If the user paged to another month while unfolded, the grid jumps back to the
            // selected day's month once both animators end.
            override fun onAnimationEnd(animation: Animator?) {
                // 对比滚动日期，不一致则重新加载
                val (selectYear, selectMonth, selectDay) = mViewModel.selectDate
                val (calendarYear, calendarMonth, _) = mViewModel.calendarDate
                if (selectYear != calendarYear || selectMonth != calendarMonth) {
                    // 滚动日历到上个选中时间
                    switchMonth(selectYear, selectMonth, selectDay)
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })
        animatorSet.playSequentially(firstAnimal, secondAnimal) // 组合动画执行
        animatorSet.start()

        // Same 250 + 120 ms total as expandAnimal, so the month-paging delay is the same in both
        // directions.
        return 5 * 50 + 120
    }

    /**
     * A value equal to "全部" shows defaultText in the muted color; any other value shows itself in
     * the primary color. The popup passes the same label as both arguments.
     */
    private fun setFilterSelectedView(textView: TextView, curValue: String?, defaultText: String?) {
        if (curValue == "全部") {
            textView.text = defaultText
            textView.setTextColor(ContextCompat.getColor(this, R.color.do_color_30))
        } else {
            textView.text = curValue
            textView.setTextColor(ContextCompat.getColor(this, R.color.do_color_primary))
        }
    }

    companion object {
        private const val EXTRA_SYSTEM_ID = "systemId"

        /**
         * The only entry shown here; it always supplies the systemId that the view-model factory
         * requires.
         */
        fun start(context: Context, systemId: String) {
            val intent = Intent(context, DossierFollowupTaskActivity::class.java)
            intent.putExtra(EXTRA_SYSTEM_ID, systemId)
            context.startActivity(intent)
        }
    }
}
