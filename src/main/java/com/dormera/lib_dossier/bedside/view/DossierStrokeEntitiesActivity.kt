/*
 * Shows bedside-entry records for one system id in four tabbed pages (all records plus three
 * status pages), with a right-side drawer of extra filters. The system id comes from the intent
 * extra that start sets, and it is passed with the page count to the view model factory.
 * Confirming the drawer copies each filter widget's state into the view model's selectFilterBean
 * and asks the view model to reload the current page. showMoreFilter copies the saved state back
 * before the drawer opens. Tab badges follow entityCountLiveData, which the deletion event handler
 * lowers locally, and the EventBus registration made in initView is removed in onDestroy.
 */
package com.dormera.lib_dossier.bedside.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.adapter.DossierStrokeEntitiesVPAdapter
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityCountInfo
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntitiesViewModel
import com.dormera.lib_dossier.entity.model.event.DossierEntityDeletedEvent
import com.dormera.lib_dossier.model.DossierFilterCheckBean
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.lib_dossier.patient.view.DossierCreatePatientActivity
import com.dormera.lib_dossier.szcloud_import.view.DossierImportWayActivity
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierFormGroupUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_dossier.widget.DossierCommonTabView
import com.dormera.lib_dossier.widget.DossierMoreFilterCheckView
import com.dormera.lib_dossier.widget.DossierMoreFilterDateRangView
import com.dormera.lib_dossier.widget.DossierMoreFilterEditableRangView
import com.dormera.lib_dossier.widget.DossierMoreFilterEditableView
import com.dormera.lib_dossier.widget.DossierMoreFilterSexView
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.util.setStatusBar
import com.dormera.lib_scoring_tool.widget.TabLayoutMediator2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 床边录入 列表界面 有 全部 / 待提交 / 已提交 /审核不通过
 */
class DossierStrokeEntitiesActivity : BaseNoBindingActivity() {
    /**
     * The number of pages and tabs. It must match the four entries of mTabTitles and the four tab
     * indices that setEntityCountData reads, and it is also passed to the view model factory.
     */
    private val mPagerCount: Int = 4
    /**
     * Created lazily on first access. The `!!` throws a NullPointerException if the activity was
     * launched without the systemId extra, so launch it through start, which always sets that
     * extra.
     */
    private val mViewModel: DossierStrokeEntitiesViewModel by viewModels {
        DossierInjectorUtils.provideDossierStrokeEntitiesViewModelFactory(
            intent.getStringExtra(EXTRA_SYSTEM_ID)!!,
            mPagerCount
        )
    }

    /**
     * These views are filled by findView. Reading any of them before findView runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolbarView: JHToolbarView
    private lateinit var tlScore: TabLayout
    private lateinit var vpEntities: ViewPager2
    private lateinit var dlRight: DrawerLayout
    private lateinit var ivBesideSearch: ImageView
    private lateinit var ivBesideAdd: ImageView

    // 更多筛选
    private lateinit var moreFilterSex: DossierMoreFilterSexView
    private lateinit var moreFilterAge: DossierMoreFilterEditableRangView

    // 入院时间
    private lateinit var moreFilterInHospitalTime: DossierMoreFilterDateRangView

    // 出院时间
    private lateinit var moreFilterOutHospitalTime: DossierMoreFilterDateRangView

    // 是否成功上报
    private lateinit var moreFilterReport: DossierMoreFilterSexView

    // 诊疗方式
    private lateinit var moreFilterTreatmentType: DossierMoreFilterCheckView
    private lateinit var moreFilterClinicTime: DossierMoreFilterDateRangView

    // 危险因素
    private lateinit var moreFilterHazard: DossierMoreFilterCheckView

    // 风险分层
    private lateinit var moreFilterRiskStratification: DossierMoreFilterCheckView

    //主治医生
    private lateinit var moreFilterName: DossierMoreFilterEditableView

    private lateinit var tvMoreFilterConfirm: TextView
    private lateinit var tvMoreFilterReset: TextView

    private lateinit var rightMenu: ConstraintLayout

    /**
     * This is set by bindVPAndTabLayout and detached in onDestroy.
     */
    private var mMediator: TabLayoutMediator2? = null
    /**
     * Guards bindVPAndTabLayout so that the adapter, callbacks and mediator are attached only once
     * per binding. unBindVPAndTabLayout clears it.
     */
    private var isBindVPAndTabLayout: Boolean = false
    /**
     * This is passed to the mediator's attach as the initial position. Nothing in this class
     * assigns it after its initial 0.
     */
    private var mCurVPPosition: Int = 0

    // 每页的页签内容
    private val mTabTitles by lazy {
        // The array is lazy so that getString runs once the activity has a context, not while the
        // object is being built. Index order is the tab order: position 0 is the all-records tab,
        // and its badge shows countAll.
        arrayOf("全部", getString(R.string.do_un_commit), getString(R.string.do_have_commit), getString(R.string.do_no_pass))
    }

    private val mVPAdapter by lazy {
        DossierStrokeEntitiesVPAdapter(this)
    }

    override fun layoutId(): Int {
        return R.layout.do_activity_dossier_bedside_entities
    }

    /**
     * The order matters here. findView must fill the lateinit views before initView uses them, and
     * initData observes counts only after the tabs exist, so the first count update can find the
     * tab custom views.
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
        ivBesideAdd = findViewById(R.id.iv_beside_add)
        moreFilterSex = findViewById(R.id.more_filter_sex)
        moreFilterReport = findViewById(R.id.more_filter_report)
        moreFilterAge = findViewById(R.id.more_filter_age)
        moreFilterInHospitalTime = findViewById(R.id.more_filter_in_hospital_time)
        moreFilterOutHospitalTime = findViewById(R.id.more_filter_out_hospital_time)
        moreFilterTreatmentType = findViewById(R.id.more_filter_treatment_type)
        moreFilterClinicTime = findViewById(R.id.more_filter_clinic_time)
        moreFilterHazard = findViewById(R.id.more_filter_hazard)
        moreFilterRiskStratification = findViewById(R.id.more_filter_risk_stratification)

        moreFilterName = findViewById(R.id.more_filter_name)

        tvMoreFilterConfirm = findViewById(R.id.tv_confirm)
        tvMoreFilterReset = findViewById(R.id.tv_reset)

        rightMenu = findViewById(R.id.left_menu)
    }

    private fun initView() {
        // This registration makes onEntityDeletedEvent receive events. It is undone in onDestroy
        // so that the bus does not keep a reference to a destroyed activity.
        EventBus.getDefault().register(this)
        setStatusBar(this, false, R.color.do_toolbar_bg, true)
        initToolbar()
        ivBesideSearch.visibility = View.VISIBLE
        bindVPAndTabLayout()
        //初始化滑动布局
        initFilter()

        ivBesideSearch.setOnClickListener {
            DossierStrokeEntitySearchActivity.start(this,mViewModel.systemId)
        }
        // In the cloud mode reported by DossierCacheUtil, the add button opens the import-way
        // screen. Otherwise it opens patient creation for a result, passing the create-patient
        // form group.
        ivBesideAdd.setOnClickListener {
            if (DossierCacheUtil.getIsSZCloud()){
                DossierImportWayActivity.start(this)
            }else{
                DossierCreatePatientActivity.startForResult(this, DossierFormGroupUtil.getCreatePatientFormGroup())
            }
        }
    }

    private fun initData() {
        // A null value is ignored, so the badges keep their last numbers until real counts arrive.
        mViewModel.entityCountLiveData.observe(this) {
            if (it != null) setEntityCountData(it)
        }
    }

    /**
     * 初始化筛选条件
     */
    private fun initFilter() {
        //先初始化更多筛选条件
        initMoreFilter()
        //确定按钮
        tvMoreFilterConfirm.setOnClickListener {
            filterRefresh()
        }
        //重置按钮
        tvMoreFilterReset.setOnClickListener {
            // Every filter widget is cleared. filterRefresh then runs so that the cleared values
            // are written into the view model and the list reloads, rather than only changing the
            // drawer.
            moreFilterSex.reset()
            moreFilterAge.reset()
            moreFilterInHospitalTime.reset()
            moreFilterOutHospitalTime.reset()
            moreFilterTreatmentType.reset()
            moreFilterReport.reset()

            moreFilterClinicTime.reset()
            moreFilterHazard.reset()
            moreFilterRiskStratification.reset()
            moreFilterName.reset()

            filterRefresh()
        }
        //抽屉样式
        dlRight.setClipToPadding(false)
    }

    /**
     * The mapping is fixed: tab 1 gets count0, tab 2 gets count2, tab 3 gets count4 and tab 0 gets
     * countAll. A tab whose custom view is missing or is not a DossierCommonTabView is skipped
     * silently.
     */
    private fun setEntityCountData(data: DossierStrokeEntityCountInfo) {
        (tlScore.getTabAt(1)?.customView as? DossierCommonTabView)?.apply {
            setCount(data.count0)
        }
        (tlScore.getTabAt(2)?.customView as? DossierCommonTabView)?.apply {
            setCount(data.count2)
        }
        (tlScore.getTabAt(3)?.customView as? DossierCommonTabView)?.apply {
            setCount(data.count4)
        }
        (tlScore.getTabAt(0)?.customView as? DossierCommonTabView)?.apply {
            setCount(data.countAll)
        }
    }

    private fun initMoreFilter() {
        moreFilterSex.initItemBean(
            DossierFilterItemBean("1", "男", "Sex_Code_M"),
            DossierFilterItemBean("2", "女", "Sex_Code_M"),
        )
        //年龄
        moreFilterAge.setTitle(getString(R.string.do_age))
        // The age range takes two hints, minimum then maximum. It accepts number input only.
        moreFilterAge.setHint(getString(R.string.do_min_age), getString(R.string.do_max_age))
        moreFilterAge.setInputType(InputType.TYPE_CLASS_NUMBER)
        //入院时间
        moreFilterInHospitalTime.setTitle(getString(R.string.do_in_hospital_time))
        moreFilterInHospitalTime.setConfig(1, false)
        // The range starts empty except for the last argument, the filter key that this widget
        // carries into its range bean.
        moreFilterInHospitalTime.setRangeBean(DossierFilterRangeBean("", "", "", "", "AdmissionDate_R"))
        //出院时间
        moreFilterOutHospitalTime.setTitle(getString(R.string.do_out_hospital_time))
        moreFilterOutHospitalTime.setConfig(1, false)
        moreFilterOutHospitalTime.setRangeBean(DossierFilterRangeBean("", "", "", "", "Separation_Time_R"))
        //诊疗方式
        moreFilterTreatmentType.setTitle(getString(R.string.do_treatment_type))
        moreFilterTreatmentType.initOptions(ArrayConstant.generateTreatmentTypeOptions())
        moreFilterTreatmentType.setDossierFilterCheckBean(DossierFilterCheckBean("Procedure_Code_UU"))
        //上报
        moreFilterReport.setTitle(getString(R.string.do_filter_report))
        moreFilterReport.initItemBean(
            DossierFilterItemBean("1", "是", "Reported_Status_CSDC_Code_M"),
            DossierFilterItemBean("2", "否", "Reported_Status_CSDC_Code_M"),
        )
        //只有卒中项目和卒中住院项目才显示诊疗方式筛选项
        if (!DossierProjectUtil.isStrokeProject() && !DossierProjectUtil.isStrokeInhospitalProject()) {
            moreFilterTreatmentType.visibility = View.GONE
        }

        //就诊时间
        moreFilterClinicTime.setTitle("就诊时间")
        moreFilterClinicTime.setConfig(1, false)
        moreFilterClinicTime.setRangeBean(DossierFilterRangeBean("", "", "", "", "VISITDATE_R"))
        //危险因素
        moreFilterHazard.setTitle("危险因素")
        moreFilterHazard.initOptions(ArrayConstant.generateHazardOptions())
        moreFilterHazard.setDossierFilterCheckBean(DossierFilterCheckBean("Risk_Factor_Code_UU"))
        //风险分层
        moreFilterRiskStratification.setSingleMode(true)
        moreFilterRiskStratification.setTitle("危险分级")
        moreFilterRiskStratification.initOptions(ArrayConstant.generateRiskOptions())
        moreFilterRiskStratification.setDossierFilterCheckBean(DossierFilterCheckBean("RiskScale_Code_U"))

        //医生姓名
        moreFilterName.setTitle("主治医生")
    }

    /**
     * This is the reverse of filterRefresh: it copies saved sex, age, in-hospital, out-hospital,
     * treatment type and report values from the view model into the widgets, then opens the drawer
     * from the end side.
     */
    fun showMoreFilter() {
        moreFilterSex.setSelectItemBean(mViewModel.selectFilterBean.mSexSelectFilterBean)
        moreFilterAge.setRangeBean(mViewModel.selectFilterBean.mAgeSelectFilterBean)
        //P06 项目不回填入院时间
        if (DossierProjectUtil.getCurProject().projectId != "P06") {
            // For project id "P06", the in-hospital widget keeps whatever range it already holds
            // instead of the saved one.
            moreFilterInHospitalTime.setRangeBean(mViewModel.selectFilterBean.mInHospitalSelectFilterBean)
        }
        moreFilterOutHospitalTime.setRangeBean(mViewModel.selectFilterBean.mOutHospitalSelectFilterBean)
        moreFilterTreatmentType.setDossierFilterCheckBean(mViewModel.selectFilterBean.mTreatmentTypeSelectFilterBean)
        moreFilterReport.setSelectItemBean(mViewModel.selectFilterBean.mReportSelectFilterBean)
        dlRight.openDrawer(GravityCompat.END)
        //手动让布局请求刷新，否则刚初始化的内容不显示出来
        rightMenu.requestLayout()
        rightMenu.invalidate()
    }

    //隐藏
    fun hideMoreGwScFilter() {
        moreFilterInHospitalTime.setTitle("筛查时间")
        moreFilterInHospitalTime.setConfig(1, false)
        moreFilterInHospitalTime.setRangeBean(mViewModel.selectFilterBean.mInquiryTimeFilterBean)
        moreFilterOutHospitalTime.visibility = View.GONE
        moreFilterReport.visibility = View.GONE
        //手动让布局请求刷新，否则刚初始化的内容不显示出来
        rightMenu.requestLayout()
        rightMenu.invalidate()
    }

    /**
     * Hides both hospital date filters and the report filter, leaving the other filters visible.
     */
    fun hideMoreStrokeScreeningFilter() {
        moreFilterInHospitalTime.visibility = View.GONE
        moreFilterOutHospitalTime.visibility = View.GONE
        moreFilterReport.visibility = View.GONE
        //手动让布局请求刷新，否则刚初始化的内容不显示出来
        rightMenu.requestLayout()
        rightMenu.invalidate()
    }

    /**
     * Hides the clinic time, risk and hazard filters. These are the three filters configured after
     * the treatment-type check in initMoreFilter.
     */
    fun hideStrokeScreeningFilter() {
        moreFilterClinicTime.visibility = View.GONE
        moreFilterRiskStratification.visibility = View.GONE
        moreFilterHazard.visibility = View.GONE
        //手动让布局请求刷新，否则刚初始化的内容不显示出来
        rightMenu.requestLayout()
        rightMenu.invalidate()
    }

    /**
     * 抽屉页点击确定按钮触发
     * 设置刷新列表，刷新当前页面
     */
    private fun filterRefresh() {
        // The view model must hold all values before onCurPagerMoreFilterChanged is called at the
        // end, because that call is how the current page learns about the new filters.
        mViewModel.selectFilterBean.mSexSelectFilterBean = moreFilterSex.getSelectOption()
        mViewModel.selectFilterBean.mAgeSelectFilterBean = moreFilterAge.getRangeBean()
        mViewModel.selectFilterBean.mInHospitalSelectFilterBean =
            moreFilterInHospitalTime.getRangeBean()
        mViewModel.selectFilterBean.mOutHospitalSelectFilterBean =
            moreFilterOutHospitalTime.getRangeBean()
        mViewModel.selectFilterBean.mTreatmentTypeSelectFilterBean =
            moreFilterTreatmentType.getDossierFilterCheckBean()
        mViewModel.selectFilterBean.mReportSelectFilterBean = moreFilterReport.getSelectOption()
        mViewModel.selectFilterBean.mClinicTimeFilterBean = moreFilterClinicTime.getRangeBean()
        mViewModel.selectFilterBean.mHazardFilterBean = moreFilterHazard.getDossierFilterCheckBean()
        mViewModel.selectFilterBean.mRiskFilterBean =
            moreFilterRiskStratification.getDossierFilterCheckBean()

        // Unlike the other filters, the clinician-name bean is built fresh from the typed name
        // each time, with the name as the first field and the key "CLINICIAN_NAME_M".
        mViewModel.selectFilterBean.mClinicianNameFilterBean = DossierFilterItemBean(moreFilterName.getName(), "", "CLINICIAN_NAME_M")

        dlRight.closeDrawer(GravityCompat.END)
        mViewModel.onCurPagerMoreFilterChanged()
    }

    private fun initToolbar() {
        setToolbarTitle()
        toolbarView.setToolbarBgColor(ContextCompat.getColor(this, R.color.do_toolbar_bg))
        toolbarView.setOnBack { finish() }
    }

    private fun setToolbarTitle() {
        // A system id of "S03" picks the follow-up title, and any other id picks the baseline
        // title. For project "P17", a fixed title replaces both choices.
        val title = if (mViewModel.systemId == "S03") {
            getString(R.string.do_follow_up_entity)
        } else {
            getString(R.string.do_baseline_record)
        }
        val isGangTao = DossierProjectUtil.getCurProject().projectId == "P17"
        if(isGangTao){
            toolbarView.setTitle("患者列表")
        } else {
            toolbarView.setTitle(title)
        }
    }

    private fun bindVPAndTabLayout() {
        if (isBindVPAndTabLayout) return
        isBindVPAndTabLayout = true
        //VP
        vpEntities.adapter = mVPAdapter
        // The limit equals the page count, so the pager keeps every page alive once created. Swipe
        // input is turned off, which leaves tab taps as the way to change pages.
        vpEntities.offscreenPageLimit = mPagerCount
        vpEntities.isUserInputEnabled = false
        // All three callbacks are empty. Page changes are tracked through the pager callback
        // below.
        tlScore.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        vpEntities.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // The view model's current index follows the visible page. This is how
            // onCurPagerMoreFilterChanged knows which page to refresh.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mViewModel.mCurPagerIndex = position
            }
        })
        // Each tab receives a DossierCommonTabView as its custom view. setEntityCountData later
        // casts to that type to set the badge counts.
        mMediator = TabLayoutMediator2(tlScore, vpEntities) { tab, position ->
            tab.text = mTabTitles[position]
            tab.customView = DossierCommonTabView(this).apply {
                setTitle(mTabTitles[position])
            }
        }
        mMediator?.attach(mCurVPPosition)
    }

    private fun unBindVPAndTabLayout() {
        mMediator?.detach()
        isBindVPAndTabLayout = false
    }

    //region 删除total-1的操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEntityDeletedEvent(event: DossierEntityDeletedEvent) {
        // The update waits until the activity is at least started. If counts have not loaded yet
        // (value is null), nothing is changed.
        lifecycleScope.launchWhenStarted {
            val curInfo = mViewModel.entityCountLiveData.value
            if (curInfo == null) return@launchWhenStarted
            // Status "0" lowers count0 (tab 1), "2" lowers count2 (tab 2) and "4" lowers count4
            // (tab 3). Any other status only lowers countAll. For example, all=10 and
            // count0=3, then deleting a "0" entry gives 9 and 2.
            when (event.status) {
                "0" -> {
                    curInfo.count0 = (curInfo.count0 - 1)
                }
                "2" -> {
                    curInfo.count2 = (curInfo.count2 - 1)
                }
                "4" -> {
                    curInfo.count4 = (curInfo.count4 - 1)
                }
            }
            curInfo.countAll = (curInfo.countAll - 1)
            // The same object is changed in place and then assigned back. Reassigning is what
            // notifies the observer in initData, which redraws the badges through
            // setEntityCountData.
            mViewModel.entityCountLiveData.value = curInfo
        }
    }
    //endregion

    override fun onDestroy() {
        // The mediator is detached and the bus is unregistered before super.onDestroy.
        unBindVPAndTabLayout()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // With the filter drawer open, back only closes the drawer. A second back press leaves the
        // screen.
        if (dlRight.isDrawerOpen(GravityCompat.END)) {
            dlRight.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the collect screen's request code is handled. It signals a data
        // change by posting 1 to entityDataChangedLiveData, and other results pass through to
        // super alone.
        if (requestCode == DossierStoreEntityCollectActivity.BEDSIDE_COLLECT_REQUEST_CODE
            && resultCode == Activity.RESULT_OK
        ) {
            mViewModel.entityDataChangedLiveData.value = 1
        }
    }

    companion object {
        /**
         * The same key is written by start and read by the view model factory lambda above.
         */
        private const val EXTRA_SYSTEM_ID = "systemId"
        /**
         * This is the intended entry point. It guarantees the systemId extra that mViewModel
         * requires.
         */
        fun start(context: Context, systemId: String) {
            val intent = Intent(context, DossierStrokeEntitiesActivity::class.java).apply {
                putExtra(EXTRA_SYSTEM_ID, systemId)
            }
            context.startActivity(intent)
        }
    }
}
