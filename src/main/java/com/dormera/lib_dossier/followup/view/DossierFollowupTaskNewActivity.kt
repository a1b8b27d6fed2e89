/*
 * Shows follow-up tasks for one system as four tab pages that share one view model, with a
 * calendar above them, a follow-up period popup, a "my patient" toggle and a right-side drawer of
 * extra filters. The system id passed to start() is what builds the view model, and initActivity
 * must run findView before the methods that use the lateinit views. Each filter writes its choice
 * into the view model, which then refreshes the lists. Calendar marks are requested for the
 * visible month, turned into scheme Calendar entries in the shared map and pushed to the
 * CalendarView. Picking today hides the future-task fragment, and picking any other day shows it,
 * filtered to the range the view model gives for that day.
 */
package com.dormera.lib_dossier.followup.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarView
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityCountInfo
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.followup.adapter.DossierFollowupEntitiesVPAdapter
import com.dormera.lib_dossier.followup.view.fragment.DossierFollowupTaskListFragment
import com.dormera.lib_dossier.followup.viewmodel.DossierFollowupEntitiesViewModel
import com.dormera.lib_dossier.model.DossierFilterCheckBean
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierCalendarUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierListPopupWindowUtil
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_dossier.widget.DossierCommonTabView
import com.dormera.lib_dossier.widget.DossierMoreFilterCheckView
import com.dormera.lib_dossier.widget.DossierMoreFilterDateRangView
import com.dormera.lib_dossier.widget.DossierMoreFilterEditableRangView
import com.dormera.lib_dossier.widget.DossierMoreFilterSexView
import com.dormera.lib_dossier.widget.DossierTextSelectableView
import com.dormera.lib_dossier.widget.calendarview.DossierCalendarWeekView
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.TimeUtil
import com.dormera.lib_scoring_tool.util.setStatusBar
import com.dormera.lib_scoring_tool.widget.TabLayoutMediator2
import kotlinx.coroutines.CoroutineScope

class DossierFollowupTaskNewActivity : BaseNoBindingActivity() {
    companion object {
        private const val EXTRA_SYSTEM_ID = "systemId"

        /**
         * The caller must supply systemId, because the view model factory reads the extra with !!
         * and throws on the first use of mViewModel if it is missing.
         */
        fun start(context: Context, systemId: String) {
            val intent = Intent(context, DossierFollowupTaskNewActivity::class.java)
            intent.putExtra(EXTRA_SYSTEM_ID, systemId)
            context.startActivity(intent)
        }
    }

    /**
     * Accumulated calendar marks, keyed by the scheme Calendar's toString(). This code only adds
     * entries: a date added again replaces its old entry, and marks from months seen earlier stay
     * in the map.
     */
    val map = HashMap<String, Calendar>()

    private lateinit var toolbarView: JHToolbarView

    // 计分
    private lateinit var tlScore: TabLayout
    private lateinit var vpEntities: ViewPager2

    private lateinit var dlRight: DrawerLayout
    private lateinit var ivBesideSearch: ImageView

    private lateinit var mCalendarLayout: CalendarLayout
    private lateinit var mCalendarView: CalendarView
    private lateinit var tvTitle: TextView
    private lateinit var tvLeft: ImageView
    private lateinit var tvRight: ImageView
    private lateinit var flFutureFollowupTaskContainer: FrameLayout
    private lateinit var filterMypatient : DossierTextSelectableView
    // 更多筛选
    private lateinit var moreFilterSex: DossierMoreFilterSexView
    private lateinit var moreFilterAge: DossierMoreFilterEditableRangView
    private lateinit var moreFilterInHospitalTime: DossierMoreFilterDateRangView
    private lateinit var moreFilterOutHospitalTime: DossierMoreFilterDateRangView
    private lateinit var moreFilterTreatmentType: DossierMoreFilterCheckView
    private lateinit var tvMoreFilterReset: TextView
    private lateinit var tvMoreFilterConfirm: TextView

    // 随访
    private lateinit var viewFollowupTimeAnchor: View

    // 随访时间
    private lateinit var llFollowupTime: LinearLayout
    private lateinit var tv_select_date: TextView
    private lateinit var tv_select_date_by_now: TextView
    private lateinit var iv_calendar_expand: ImageView
    private lateinit var tv_follow_visit_name: TextView


    /**
     * Guard so the ViewPager/TabLayout pair is attached only once; unBindVPAndTabLayout clears it.
     */
    private var isBindVPAndTabLayout = false

    /**
     * Number of list pages. It goes to the view model factory and must match the four tab titles
     * and the four tabs that setEntityCountData reads.
     */
    private val mPagerCount = 4
    /**
     * Created lazily, so the factory reads the intent extra on first access, which is when
     * initView first touches the view model.
     */
    private val mViewModel by viewModels<DossierFollowupEntitiesViewModel> {
        DossierInjectorUtils.provideDossierFollowEntitiesViewModelFactory(intent.getStringExtra(EXTRA_SYSTEM_ID)!!, mPagerCount)
    }
    private val mTabTitles by lazy {createMTabTitles()}
    /**
     * Reading mVPAdapter also forces creation of the view model, because the adapter takes the
     * view model's todayScheduleRangeTime.
     */
    private val mVPAdapter by lazy { DossierFollowupEntitiesVPAdapter(this, mViewModel.todayScheduleRangeTime) }
    private val mFollowupTimeList by lazy { createMFollowupTimeList()}

    /**
     * 当前viewPager 显示的列表
     */
    private var mCurVPPosition = 0
    /**
     * Kept so that onDestroy can detach the mediator.
     */
    private var mMediator: TabLayoutMediator2? = null
    private var isExpand = false

    /**
     * Created on the first selection of a day other than today; until then hidFutureTask does
     * nothing.
     */
    private var mFutureTaskFragment: DossierFollowupTaskListFragment? = null


    override fun layoutId(): Int =  R.layout.do_activity_dossier_followup_new_entities

    /**
     * The order matters: views are looked up first, then listeners are wired to them, then
     * LiveData observers are added.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        findView()
        initView()
        initData()
    }

    private fun findView() {
        toolbarView = findViewById(R.id.jh_toolbar_view)
        tlScore  = findViewById(R.id.tl_entities)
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
        tv_select_date = findViewById(R.id.tv_select_date)
        tv_select_date_by_now = findViewById(R.id.tv_select_date_by_now)
        iv_calendar_expand = findViewById(R.id.iv_calendar_expand)
        tv_follow_visit_name = findViewById(R.id.tv_follow_visit_name)
        mCalendarLayout = findViewById(R.id.calendar_layout)
        mCalendarView = findViewById(R.id.do_calendarview)
        tvTitle = findViewById(R.id.tv_calendar_title)
        tvLeft = findViewById(R.id.tv_left)
        tvRight = findViewById(R.id.tv_right)
        filterMypatient = findViewById(R.id.filter_mypatient)
        // When the current project's id equals either listed value, the "my patient" toggle is
        // hidden; every other project shows it.
        val isShow = DossierProjectUtil.getCurProject().projectId == "P06" || DossierProjectUtil.getCurProject().projectId == "P16"
        if (isShow)
            filterMypatient.visibility = View.GONE
        else
            filterMypatient.visibility = View.VISIBLE
    }

    /**
     * initListPopupWindow must run before any tap on llFollowupTime, because that click reads the
     * lateinit popup; initCalendarRV also selects today and starts the first calendar mark load.
     */
    private fun initView() {
        setStatusBar(this, false, R.color.do_toolbar_bg, true)
        initToolbar()
        bindVPAndTabLayout()
        initFilter()  // 初始化筛选，侧拉栏
        initListPopupWindow() //初始化筛选栏
        initCalendarRV()
        // 搜索
        ivBesideSearch.setOnClickListener {
            // Throttles repeated taps, using the view's hash code as the key.
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            DossierFollowupTaskSearchActivity.start(this, mViewModel.systemId)
        }

        // 第一个 筛选 随访时间
        llFollowupTime.setOnClickListener {
            mFollowupTimeListPopupWindow.show()
        }

        iv_calendar_expand.setOnClickListener{
            // The direction follows the layout's current state: expanding rotates the arrow from 0
            // to 180 degrees, and folding rotates it back.
            if (mCalendarLayout.isExpand()) {
                mCalendarLayout.shrink()
                foldAnimal()
            } else {
                mCalendarLayout.expand()
                expandAnimal()
            }
        }

        // 日历右边的箭头点击
        tvRight.setOnClickListener {
            mCalendarView.scrollToNext()
        }

        // 日历左边的箭头点击
        tvLeft.setOnClickListener {
            mCalendarView.scrollToPre()
        }
        // 我的患者
        filterMypatient.setOnSelectChange {
            // On select, the cached user's name becomes the filter; userBean!! throws if no user
            // is cached, and an empty or null name leaves the previous filter in place. On
            // deselect, an empty string clears it.
            if (it) {
                //取当前用户的姓名作为筛选条件
                val userBean = DossierCacheUtil.getUserBean()
                val followUpMyPatientSelectFilter = userBean!!.userinfo?.name
                if (!followUpMyPatientSelectFilter.isNullOrEmpty()) {
                    mViewModel.setFollowupMyPatientSelectFilter(followUpMyPatientSelectFilter)
                }
            } else {
                //清空
                mViewModel.setFollowupMyPatientSelectFilter("")
            }
        }
    }

    private fun initData() {
        // 随访任务tab 数量
        mViewModel.entityCountLiveData.observe(this) {
            if (it != null) {
                setEntityCountData(it)
            }

        }

        // At startup this posts a second delayed mark load, besides the one initCalendarRV posts.
        loadCalendarData()

        mViewModel.mCalendarDataChangedLiveData.observe(this){
        }
        // Each record with a validity start is converted from a UTC string to local milliseconds.
        // Records whose date fails DossierCalendarWeekView.getDateToString are skipped; the rest
        // are turned into a mark on that day.
        mViewModel.mCalendarDataChangedLiveData1.observe(this){
            val calendarSystemList = it
            for(calendarSystem in calendarSystemList){
                if (calendarSystem.validity_Start_DateTime.isNullOrEmpty()) continue
                //修复UTC格式，补充SSS秒
                val repairDateTimeTwo =
                    CollectFormUtil.repairDateTimeTwo(calendarSystem.validity_Start_DateTime)
                // The local string is parsed back with the same pattern it was formatted with,
                // which gives epoch milliseconds.
                val stringToLong = TimeUtil.stringToLong(
                    TimeUtil.utc2Local(
                        repairDateTimeTwo,
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                    ), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                )
                if (!DossierCalendarWeekView.getDateToString(stringToLong)){
                    // 如果需要遍历全部日期 需要去掉这里
                    continue
                }
                // java.util.Calendar.MONTH counts from zero, so one is added: a March date reads
                // as 2 and is passed as 3, the 1-based month the calendar view uses. The key is
                // the string form of one scheme Calendar, and the value is a second, equal one.
                val date1 = mViewModel.getSchemeCalendar(
                    TimeUtils.getValueByCalendarField(stringToLong, java.util.Calendar.YEAR),
                    TimeUtils.getValueByCalendarField(stringToLong, java.util.Calendar.MONTH)+1,
                    TimeUtils.getValueByCalendarField(stringToLong, java.util.Calendar.DATE),
                    resources.getColor(R.color.do_color_naogengsi), "").toString()
                val d1 = mViewModel.getSchemeCalendar(
                    TimeUtils.getValueByCalendarField(stringToLong, java.util.Calendar.YEAR),
                    TimeUtils.getValueByCalendarField(stringToLong, java.util.Calendar.MONTH)+1,
                    TimeUtils.getValueByCalendarField(stringToLong, java.util.Calendar.DATE),
                    resources.getColor(R.color.do_color_naogengsi), "")
                // d1!! throws if getSchemeCalendar returns null.
                map.put(date1, d1!!)
            }
            // The whole accumulated map is pushed after the loop, not just this response's marks.
            setSchemeDate(map)
        }
        mViewModel.todayUnStartCountLiveData.observe(this){
            LogUtils.d("todayUnStartCountLiveData $it")
        }
    }

    /**
     * The view model gets the new date first, so the range that showFutureTask reads from it
     * already reflects this day.
     */
    private fun switchCalendarDay(dayBean: Calendar) {

        mViewModel.setSelectCalendarNewDate(dayBean)

        setSelectDate(dayBean)
        if (dayBean.isCurrentDay){
            hidFutureTask()
        }else{
            showFutureTask(dayBean)
        }
    }

    private fun setSchemeDate(map: MutableMap<String, Calendar>) {
        mCalendarView.setSchemeDate(map)
        // Refreshes the view so the new marks are drawn.
        mCalendarView.updateCurrentDate()
    }
    private fun loadCalendarData(){
        // Waits 100 ms on the main looper before reading currentMonthCalendars; if that list is
        // null, nothing is loaded. The request covers the first and last day of the visible month
        // grid, formatted as UTC yyyy-MM-dd, and it runs only while the activity is at least
        // started.
        Handler().postDelayed({
            mCalendarView.currentMonthCalendars?.let {
                val strList = mutableListOf(TimeUtil.getUtcDate(it.get(0).timeInMillis,"yyyy-MM-dd"),
                    TimeUtil.getUtcDate(it.get(it.size-1).timeInMillis,"yyyy-MM-dd")
                );
                lifecycleScope.launchWhenStarted(loadCalendarDataBlock(this,strList))
            }
        }, 100)
    }
    /**
     * 初始化日历
     */
    private fun initCalendarRV(){

        // 设置日期
        val year: Int = mCalendarView.getCurYear() -1
        // The range runs from 1 January of the previous year to 31 December of the next year; if
        // the current year is Y, that is Y−1-01-01 through Y+1-12-31.
        mCalendarView.setRange(year, 1, 1,mCalendarView.getCurYear() + 1, 12, 31)

        // On a month change, the title keeps the selected day's number with the new year and
        // month, and the marks for the new grid are reloaded.
        mCalendarView.setOnMonthChangeListener { year, month ->
            tvTitle.text = "${year}年${month}月${mCalendarView.selectedCalendar.day}日"
            setSelectDate(mCalendarView.selectedCalendar)
            loadCalendarData()
        }

        mCalendarView.setOnViewChangeListener {
            // Only a change to the expanded state plays the animation; a change to the folded
            // state does nothing here.
            if (it) {
                expandAnimal()
            }
        }

        mCalendarView.setOnCalendarInterceptListener(
            createCalendarInterceptListener()
        )

        mCalendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {
            }

            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                // Only user clicks switch the day, so the programmatic scrollToCalendar below does
                // not open the future-task list. The code assumes calendar is non-null on a click.
                if (isClick) {
                    setSelectDate(calendar)
                    tvTitle.text = getDateStr(calendar)
                    switchCalendarDay(calendar!!)
                }
            }
        })

        val year1: Int = mCalendarView.getCurYear()
        val month: Int = mCalendarView.getCurMonth()
        val day: Int = mCalendarView.getCurDay()
        // Starts on today, selected without a click, so the future-task fragment is not created at
        // launch.
        mCalendarView.scrollToCalendar(year1, month, day)
        tvTitle.text = getDateStr(mCalendarView.selectedCalendar)
        setSelectDate(mCalendarView.selectedCalendar)

        loadCalendarData()
    }
    /**
     * The first animator runs from the calendar's height to the same height for 250 ms, so the
     * arrow rotation starts only after that pause. The method returns 370 ms, which is 250 + 120.
     */
    private fun expandAnimal(): Long {
        val duration1: Long = 250
        val duration2: Long = 120
        val set = AnimatorSet()
        val animatorFirst: ValueAnimator =
            ValueAnimator.ofFloat((mCalendarView.getHeight()).toFloat(), mCalendarView.getHeight().toFloat())
        animatorFirst.duration = duration1
        val animatorSecond = ObjectAnimator.ofFloat(iv_calendar_expand, "rotation", 0f, 180f)
        animatorSecond.duration = duration2

        set.playSequentially(animatorFirst, animatorSecond)
        set.start()

        return duration1 + duration2
    }

    private fun foldAnimal(): Long {
        val duration1: Long = 250
        val duration2: Long = 120
        val set = AnimatorSet()
        val animatorFirst: ValueAnimator =
            ValueAnimator.ofFloat(mCalendarView.getHeight().toFloat(), (mCalendarView.getHeight()).toFloat())
        animatorFirst.duration = duration1
        // The same pause, then the arrow turns back from 180 to 0 degrees.
        val animatorSecond = ObjectAnimator.ofFloat(iv_calendar_expand, "rotation", 180f, 0f)
        animatorSecond.duration = duration2
        set.playSequentially(animatorFirst, animatorSecond)
        set.start()

        return duration1 + duration2
    }


    /**
     * A null calendar gives the literal text null for each of the three parts.
     */
    private fun getDateStr(calendar: Calendar?): String = "${calendar?.year}年${calendar?.month}月${calendar?.day}日"

    /**
     * 初始化筛选
     */
    private fun initFilter() {
        initMoreFilter() // 初始化筛选侧拉栏

        // 更多筛选确定
        tvMoreFilterConfirm.setOnClickListener {
            filterRefresh()
        }

        // 更多筛选重置
        tvMoreFilterReset.setOnClickListener {
            // Every widget is cleared and the empty selections are applied at once, so the lists
            // reload without filters.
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
     * 设置各个tab上的实体数量
     */
    private fun setEntityCountData(data: DossierStrokeEntityCountInfo) {
        val ptdu = tlScore.getTabAt(0)?.customView
        if (ptdu is DossierCommonTabView) {
            ptdu.setCount(data.countUnStart)
        }

        val pds = tlScore.getTabAt(1)?.customView
        if (pds is DossierCommonTabView) {
            pds.setCount(data.count0)
        }

        val bd = tlScore.getTabAt(2)?.customView
        if (bd is DossierCommonTabView) {
            bd.setCount(data.count2)
        }

        val xddz = tlScore.getTabAt(3)?.customView
        if (xddz is DossierCommonTabView) {
            xddz.setCount(data.count3)
        }

        if (mCalendarView.selectedCalendar.isCurrentDay){
            if (data.strokeEntityCount == 1){
                setStackCount()
            }
        }

    }

    private fun setStackCount() {
        // CalendarView's curMonth already counts from one, so no +1 is needed here, unlike the
        // marks built in initData.
        val date1 = mViewModel.getSchemeCalendar(
            mCalendarView.curYear,
            mCalendarView.curMonth,
            mCalendarView.curDay,
            resources.getColor(R.color.do_color_naogengsi), "").toString()
        val d1 = mViewModel.getSchemeCalendar(
            mCalendarView.curYear,
            mCalendarView.curMonth,
            mCalendarView.curDay,
            resources.getColor(R.color.do_color_naogengsi), "")
        map.put(date1, d1!!)
        setSchemeDate(map)
    }

    /**
     * 初始化更多筛选
     */
    private fun initMoreFilter() {
        // 性别
        moreFilterSex.initItemBean(
            DossierFilterItemBean("1", "男", "Sex_Code_M"),
            DossierFilterItemBean("2", "女", "Sex_Code_M")
        )
        // 年龄
        val age = getString(R.string.do_age)
        moreFilterAge.setTitle(age)
        val minAge = getString(R.string.do_min_age)
        val maxAge = getString(R.string.do_max_age)
        moreFilterAge.setHint(minAge, maxAge)
        moreFilterAge.setInputType(InputType.TYPE_CLASS_NUMBER)
        // 入院时间
        val inHospitalTime = getString(R.string.do_in_hospital_time)
        moreFilterInHospitalTime.setTitle(inHospitalTime)
        moreFilterInHospitalTime.setConfig(1, false)
        // The range starts empty and carries only the field key that the selection is stored
        // under.
        moreFilterInHospitalTime.setRangeBean(DossierFilterRangeBean("", "", "", "", "AdmissionDate_R"))
        // 出院时间
        val outHospitalTime = getString(R.string.do_out_hospital_time)
        moreFilterOutHospitalTime.setTitle(outHospitalTime)
        moreFilterOutHospitalTime.setConfig(1, false)
        moreFilterOutHospitalTime.setRangeBean(DossierFilterRangeBean("", "", "", "", "Separation_Time_R"))
        // 治疗方式
        val treatmentType = getString(R.string.do_treatment_type)
        moreFilterTreatmentType.setTitle(treatmentType)
        moreFilterTreatmentType.initOptions(ArrayConstant.generateTreatmentTypeOptions())
        moreFilterTreatmentType.setDossierFilterCheckBean(DossierFilterCheckBean("Procedure_Code_UU"))
    }

    /**
     * 显示更多筛选
     */
    fun showMoreFilter(){
        // The widgets are restored from the view model's last confirmed selection, so edits made
        // without pressing confirm are dropped when the drawer reopens.
        moreFilterSex.setSelectItemBean(mViewModel.selectFilterBean.mSexSelectFilterBean)
        moreFilterAge.setRangeBean(mViewModel.selectFilterBean.mAgeSelectFilterBean)
        moreFilterInHospitalTime.setRangeBean(mViewModel.selectFilterBean.mInHospitalSelectFilterBean)
        moreFilterOutHospitalTime.setRangeBean(mViewModel.selectFilterBean.mOutHospitalSelectFilterBean)
        moreFilterTreatmentType.setDossierFilterCheckBean(mViewModel.selectFilterBean.mTreatmentTypeSelectFilterBean)
        dlRight.openDrawer(GravityCompat.END)
    }

    /**
     * 点击筛选，刷新筛选数据
     */
    private fun filterRefresh(){
        // All five selections are stored in the view model before it is told that they changed,
        // and the drawer is closed between those two steps.
        mViewModel.selectFilterBean.mSexSelectFilterBean = moreFilterSex.getSelectOption()
        mViewModel.selectFilterBean.mAgeSelectFilterBean = moreFilterAge.getRangeBean()
        mViewModel.selectFilterBean.mInHospitalSelectFilterBean = moreFilterInHospitalTime.getRangeBean()
        mViewModel.selectFilterBean.mOutHospitalSelectFilterBean = moreFilterOutHospitalTime.getRangeBean()
        mViewModel.selectFilterBean.mTreatmentTypeSelectFilterBean =moreFilterTreatmentType.getDossierFilterCheckBean()
        dlRight.closeDrawer(GravityCompat.END)
        mViewModel.onCurPagerMoreFilterChanged()
    }

    private fun initToolbar() {
        setToolbarTitle()
        toolbarView.setToolbarBgColor(ContextCompat.getColor(this, R.color.do_toolbar_bg))
        toolbarView.setOnBack {
            finish()
        }
    }

    private fun setToolbarTitle() {
        val title = getString(R.string.do_followup_task)
        toolbarView.setTitle(title)
    }

    private fun setSelectDate(dayBean: Calendar?){
        tv_select_date.text = getDateStr(dayBean)
        tv_select_date_by_now.text = DossierCalendarUtil.getDateStrByNow2(dayBean!!)
    }

    private fun bindVPAndTabLayout() {
        if (isBindVPAndTabLayout) return
        isBindVPAndTabLayout = true
        vpEntities.adapter = mVPAdapter
        vpEntities.offscreenPageLimit = 4
        // Swiping is off, so pages change only through the tabs.
        vpEntities.isUserInputEnabled = false;
        tlScore.addOnTabSelectedListener(createOnTabSelectedListener())
        vpEntities.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the view model's page index in step with the visible page.
                mViewModel.mCurPagerIndex = position
            }
        })

        // 设置每个tab的自定义View
        val configStrategy = TabLayoutMediator2.TabConfigurationStrategy { tab, position ->
            tab.text = mTabTitles[position]
            val dossierCommonTabView = DossierCommonTabView(this)
            dossierCommonTabView.setTitle(mTabTitles[position])
            tab.customView = dossierCommonTabView
        }

        // 使用桥接类关联view，tabLayout
        mMediator = TabLayoutMediator2(tlScore, vpEntities, configStrategy)
        // Opens at mCurVPPosition, which is the tab last recorded by the tab listener (0 at first
        // bind).
        mMediator!!.attach(mCurVPPosition)
    }

    private fun unBindVPAndTabLayout() {
        mMediator?.detach()
        isBindVPAndTabLayout = false
    }

    override fun onDestroy() {
        unBindVPAndTabLayout()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back closes the open filter drawer first and leaves the activity only when the drawer is
        // already closed.
        if (dlRight.isDrawerOpen(GravityCompat.END)) {
            dlRight.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == DossierStoreEntityCollectActivity.BEDSIDE_COLLECT_REQUEST_CODE && resultCode == RESULT_OK){
            // A successful bedside collection posts 1 to entityDataChangedLiveData, for whatever
            // observes it.
            mViewModel.entityDataChangedLiveData.value = 1
        }
    }

    private fun addFutureTaskFragment() {
        mFutureTaskFragment = DossierFollowupTaskListFragment.newInstance(-1, mViewModel.futureTaskListPagerIndex)
        // The last argument adds the fragment hidden; showFutureTask shows it after setting the
        // filter range.
        FragmentUtils.add(supportFragmentManager, mFutureTaskFragment!!, R.id.fl_future_followup_task_container, true)
    }

    private fun showFutureTask(dayBean: Calendar) {
        if (mFutureTaskFragment == null) {
            addFutureTaskFragment()
        }
        // The min and max of this range bound the scheduled follow-up time in the fragment's list,
        // and autoRefresh then reloads that list before the fragment is shown.
        val futureScheduleRangeTime = mViewModel.getSelectFutureScheduleRangeTime()
        mFutureTaskFragment!!.setFollowScheduledFilterTime(futureScheduleRangeTime.minValue, futureScheduleRangeTime.maxValue)
        mFutureTaskFragment!!.autoRefresh()
        FragmentUtils.show(mFutureTaskFragment!!)
    }

    private fun hidFutureTask() {
        mFutureTaskFragment?.let {
            FragmentUtils.hide(it)
        }
    }

    private lateinit var mFollowupTimeListPopupWindow: ListPopupWindow

    private fun initListPopupWindow() {
        mFollowupTimeListPopupWindow = DossierListPopupWindowUtil.initializeListPopupMenuLeft(this, mFollowupTimeList, viewFollowupTimeAnchor,
            AdapterView.OnItemClickListener { _, _, position, _ ->
                mFollowupTimeListPopupWindow.dismiss()
                // The popup is dismissed first; then the chosen option's value goes to the view
                // model and its label goes to the header.
                mViewModel.setFollowupVisitNameSelectFilter(mFollowupTimeList[position].value)
                setFilterSelectedView(tv_follow_visit_name, mFollowupTimeList[position].label, mFollowupTimeList[position].label)
            })
    }

    private fun setFilterSelectedView(textView: TextView, label: String?, defaultLabel: String?) {
        // Both label arguments get the same value from the popup, so the text always shows the
        // chosen label; the "全部" option only switches the colour to grey instead of the primary
        // colour.
        if (label == "全部") {
            textView.text = defaultLabel
            textView.setTextColor(ContextCompat.getColor(this, R.color.do_color_30))
        } else {
            textView.text = label
            textView.setTextColor(ContextCompat.getColor(this, R.color.do_color_primary))
        }
    }

    /**
     * 页签标题，与 DossierFollowupEntitiesVPAdapter 的页一一对应（未开始 / 未完成 / 已完成 / 已逾期）
     */
    private fun createMTabTitles(): Array<String> = ArrayConstant.followupTaskTabTitles

    /**
     * 随访周期筛选项，第一项“全部”不筛选
     */
    private fun createMFollowupTimeList(): List<DossierFilterItemBean> = ArrayConstant.generateFollowupTimeOptions()

    /**
     * 加载日历上的随访标记
     */
    private fun loadCalendarDataBlock(
        activity: DossierFollowupTaskNewActivity,
        strList: List<String>
    ): suspend CoroutineScope.() -> Unit = {
        val result = activity.mViewModel.loadCalendar(strList)
        if (result.ret != 0) {
            // A non-zero ret shows a toast; the request is not retried.
            ToastUtils.showShort("加载随访日历失败")
        }
    }

    /**
     * 今天以前的日期不可选
     */
    private fun createCalendarInterceptListener() = object : CalendarView.OnCalendarInterceptListener {
        // The helper receives the month minus one, so March (3) is passed as 2.
        override fun onCalendarIntercept(calendar: Calendar): Boolean =
            DossierCalendarUtil.isBeforeToday(calendar.year, calendar.month - 1, calendar.day)

        override fun onCalendarInterceptClick(calendar: Calendar, isClick: Boolean) {
        }
    }

    /**
     * 记住选中的页签
     */
    private fun createOnTabSelectedListener() = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Records the selected tab so that a later attach opens on the same page.
            tab?.let { mCurVPPosition = it.position }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }
}
