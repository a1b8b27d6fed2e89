/*
 * Shows the signed-in user's patient list as a pull-to-refresh, paged list, with a single-select
 * system-id filter bar, a creation-time sort toggle and a right-side drawer of extra filters (sex,
 * age range, creation-time range). The activity builds the views and writes every filter choice
 * into DossierMyPatientViewModel, then calls rlMyPatient.autoRefresh(). That call reaches
 * onRefresh, which asks the ViewModel for page one. The ViewModel answers through LiveData, whose
 * observers fill the adapter, update the patient count and end the refresh or load-more state. A
 * DossierPatientCreateEvent from EventBus reloads the list and marks the result as changed for a
 * caller that used startForResult.
 */
package com.dormera.lib_dossier.patient.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.lib_dossier.model.isEmpty
import com.dormera.lib_dossier.patient.adapter.DossierMyPatientAdapter
import com.dormera.lib_dossier.patient.model.DossierPatientBean
import com.dormera.lib_dossier.patient.model.event.DossierPatientCreateEvent
import com.dormera.lib_dossier.patient.model.response.PatientListResponseData
import com.dormera.lib_dossier.patient.viewmodel.DossierMyPatientViewModel
import com.dormera.lib_dossier.szcloud_import.view.DossierImportWayActivity
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierFormGroupUtil
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_dossier.widget.DossierHorizontalMultiFilterView
import com.dormera.lib_dossier.widget.DossierMoreFilterDateRangView
import com.dormera.lib_dossier.widget.DossierMoreFilterEditableRangView
import com.dormera.lib_dossier.widget.DossierMoreFilterSexView
import com.dormera.lib_dossier.widget.DossierSortSelectableView
import com.dormera.lib_dossier.widget.adapter.DoRefreshListenerAdapter
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.setStatusBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DossierMyPatientActivity : BaseNoBindingActivity() {

    //region  界面控件引用
    private lateinit var mpToolBar: JHToolbarView
    private lateinit var rvMyPatient: RecyclerView
    private lateinit var rlMyPatient: SmartRefreshLayout
    private lateinit var ivMyPatientSearch: ImageView
    private lateinit var ivMyPatientAdd: ImageView
    private lateinit var systemIdFilter: DossierHorizontalMultiFilterView
    private lateinit var moreFilterSex: DossierMoreFilterSexView
    private lateinit var moreFilterAge: DossierMoreFilterEditableRangView
    private lateinit var moreFilterCreateEntityTime: DossierMoreFilterDateRangView
    private lateinit var tvMoreFilter: TextView
    private lateinit var dlRight: DrawerLayout
    private lateinit var tvMoreFilterConfirm: TextView
    private lateinit var tvMoreFilterReset: TextView
    private lateinit var createEntityTimeOrder: DossierSortSelectableView
    private lateinit var tvPatientCount: TextView
    //endregion

    private lateinit var mAdapter: DossierMyPatientAdapter

    /**
     * Holds the committed filter beans, the sort order and the paging flag. These live in the
     * ViewModel, so they survive configuration changes while the views here are rebuilt.
     */
    private val mViewModel: DossierMyPatientViewModel by viewModels()

    //region 静态方法
    companion object {
        // Default request code for startForResult. The launching activity receives RESULT_OK from
        // refreshListWhenPatientChanged once a patient has been created.
        const val DO_CREATE_PATIENT_REQUEST_CODE = 222
        fun start(context: Context) {
            val intent = Intent(context, DossierMyPatientActivity::class.java)
            context.startActivity(intent)
        }

        fun startForResult(activity: Activity, requestCode: Int = DO_CREATE_PATIENT_REQUEST_CODE) {
            val intent = Intent(activity, DossierMyPatientActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }

    }
    //endregion

    override fun layoutId(): Int {
        return R.layout.do_activity_dossier_my_patient
    }

    /**
     * The order matters: findView assigns every lateinit view that initView and initData use, so
     * it has to run first.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        findView()
        initView()
        initData()
    }

    /**
     * 初始化控件引用
     */
    private fun findView() {
        mpToolBar = findViewById(R.id.jh_mp_toolbar)
        rvMyPatient = findViewById(R.id.rv_my_patient)
        rlMyPatient = findViewById(R.id.rl_my_patient)
        ivMyPatientSearch = findViewById(R.id.iv_my_patient_search)
        ivMyPatientAdd = findViewById(R.id.iv_my_patient_add)
        systemIdFilter = findViewById(R.id.entity_type_filter)
        moreFilterSex = findViewById(R.id.more_filter_sex)
        moreFilterAge = findViewById(R.id.more_filter_age)
        moreFilterCreateEntityTime = findViewById(R.id.more_filter_create_entity_time)
        tvMoreFilter = findViewById(R.id.tv_more_filter)
        dlRight = findViewById(R.id.dl_right)
        tvMoreFilterConfirm = findViewById(R.id.tv_confirm)
        tvMoreFilterReset = findViewById(R.id.tv_reset)
        createEntityTimeOrder = findViewById(R.id.create_entity_time_order)
        tvPatientCount = findViewById(R.id.tv_patient_count)
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        setStatusBar(false,R.color.do_toolbar_bg,true)
        initToolBar()
        ivMyPatientSearch.visibility = View.VISIBLE
        // The system-id bar allows one selection at a time; clearing that selection means "all",
        // as handled in initListener.
        systemIdFilter.setIsSingleSelect(true)
        initOrder()
        initMoreFilter()
        initRV()
        initLoadMore()
        initListener()
    }

    private fun initToolBar() {
        mpToolBar.setToolbarBgColor(ContextCompat.getColor(this, R.color.do_toolbar_bg))
        mpToolBar.setOnBack {
            finish()
        }

        // This first read of mSystemIdFilterList builds the lazy list, so its labels are already
        // rewritten when the filter bar displays them.
        systemIdFilter.setDataList(mSystemIdFilterList)
    }

    /**
     * Built once on first access. apply changes the label of each matching item in place and
     * returns the same list. That list also serves as the "all system ids" fallback in the
     * ViewModel's filter.
     */
    private val mSystemIdFilterList:ArrayList<DossierFilterItemBean> by lazy {
        DossierSystemIdUtil.getCurSystemIds().apply {
            this.forEach {
                if (it.label == "基线登记")
                    it.label = "住院"
                else if (it.label == "随访档案")
                    it.label = "随访"
            }
        }
    }

    private fun initRV() {
        mAdapter = DossierMyPatientAdapter()
        rvMyPatient.layoutManager = LinearLayoutManager(this)
        rvMyPatient.adapter = mAdapter
        // Taps are throttled with the RecyclerView's hash code as the key. A tap that passes opens
        // the entity screen for that patient's UID.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (LimitClickUtil.isFastCLick(rvMyPatient.hashCode())) return@setOnItemClickListener

            val patientBean = mAdapter.data[position]
            DossierPatientEntitiesActivity.start(this, patientBean.UID)
        }
        // The empty view is installed but kept hidden until the first data or refresh result
        // arrives, so an empty placeholder does not flash before the first load finishes.
        mAdapter.setEmptyView(DossierEmptyDataView(this))
        mAdapter.apply {
            isUseEmpty = false
            notifyDataSetChanged()
        }
    }


    private fun initOrder() {
        // The sort widget starts from the ViewModel's current order, so a recreated activity shows
        // the order already in use.
        createEntityTimeOrder.setSortType(mViewModel.mCreateTimeOrder.sortType)
    }

    private fun initMoreFilter() {
        // By default every system id counts as selected, so the first query covers all record
        // types.
        mViewModel.mSystemIdSelectFilterBean.list.clear()
        mViewModel.mSystemIdSelectFilterBean.list.addAll(mSystemIdFilterList)

        moreFilterSex.initItemBean(
            DossierFilterItemBean("1", "男", "Sex_Code_M"),
            DossierFilterItemBean("2", "女", "Sex_Code_M"),
        )
        val mAge = getString(R.string.do_age)
        moreFilterAge.setTitle(mAge)
        val minAge = getString(R.string.do_min_age)
        val maxAge = getString(R.string.do_max_age)
        moreFilterAge.setHint(minAge, maxAge)
        moreFilterAge.setInputType(InputType.TYPE_CLASS_NUMBER)
        // Starts the age range with empty fields; "Age_R" is the key stored in the bean for this
        // range.
        moreFilterAge.setRangeBean(DossierFilterRangeBean("", "", "", "", "Age_R"))

        val createTime = getString(R.string.do_create_time)
        moreFilterCreateEntityTime.setTitle(createTime)
        moreFilterCreateEntityTime.setConfig(
            1,
            false,
        )
        moreFilterCreateEntityTime.setRangeBean(DossierFilterRangeBean("", "", "", "", "CreateTime_R"))

    }

    private fun initLoadMore() {
        mAdapter.loadMoreModule.apply {
            // Load-more fires automatically near the list end, but not when the first page is too
            // short to fill the screen.
            isAutoLoadMore = true
            isEnableLoadMoreIfNotFullPage = false
        }
    }


    private fun initData() {
        EventBus.getDefault().register(this)
        // autoRefresh starts the refresh animation and calls the onRefresh listener;
        // launchWhenStarted delays this until the activity is at least STARTED.
        lifecycleScope.launchWhenStarted {
            rlMyPatient.autoRefresh()
        }
        startObserver()
    }


    private fun startObserver() {
        // Each emission replaces the whole adapter list; only after that is the empty view allowed
        // to show.
        mViewModel.patientListLiveData.observe(this) {
            setListData(it)
            mAdapter.isUseEmpty = true
        }

        // The refresh result stops the spinner with success or failure. The patient count is
        // updated only on success, so a failed refresh leaves the old count on screen.
        mViewModel.refreshStateLiveData.observe(this, object : MicroStateObserver<PatientListResponseData>() {
            override fun onDataChange(data: PatientListResponseData?) {
                rlMyPatient.finishRefresh(true)
                mAdapter.isUseEmpty = true
                setPatientCount(data)
            }

            override fun onError(e: Throwable) {
                rlMyPatient.finishRefresh(false)
                mAdapter.isUseEmpty = true
            }
        })

        mViewModel.loadMoreStateLiveData.observe(this, object : MicroStateObserver<PatientListResponseData>() {
            override fun onDataChange(data: PatientListResponseData?) {
                setPatientCount(data)
            }

            // A failed page request puts the load-more footer into its failed state instead of
            // ending paging.
            override fun onError(e: Throwable) {
                mAdapter.loadMoreModule.loadMoreFail()
            }
        })
    }

    private fun setPatientCount(data: PatientListResponseData?) {
        // The count arrives as a string. A null chain or a non-numeric value falls back to 0, so
        // "12" shows "(12)" and "abc" shows "(0)".
        val count = data?.list?.count?.toIntOrNull() ?: 0
        tvPatientCount.text = "(${count})"
    }

    private fun setListData(list: MutableList<DossierPatientBean>) {
        mAdapter.apply {
            setList(list)
            // When the ViewModel reports no further pages, load-more ends with its footer hidden;
            // otherwise the footer is reset so the next page can load.
            if (!mViewModel.mCanLoadMore){
                loadMoreModule.loadMoreEnd(true)
            }else{
                loadMoreModule.loadMoreComplete()
            }
        }
    }

    private fun initListener() {
        ivMyPatientSearch.setOnClickListener { DossierMyPatientSearchActivity.start(this) }
        ivMyPatientAdd.setOnClickListener { //新建
            // The cached flag picks the add flow: the import-way screen, or the create form opened
            // for a result with the form group from DossierFormGroupUtil.
            if (DossierCacheUtil.getIsSZCloud()) {
                DossierImportWayActivity.start(this)
            } else {
                DossierCreatePatientActivity.startForResult(this, DossierFormGroupUtil.getCreatePatientFormGroup())
            }
        }

        tvMoreFilter.setOnClickListener {//更多筛选
            // Before the drawer opens, its widgets are reloaded from the ViewModel's committed
            // values, so edits made earlier without Confirm are discarded.
            moreFilterSex.setSelectItemBean(mViewModel.mSexSelectFilterBean)
            moreFilterAge.setRangeBean(mViewModel.mAgeSelectFilterBean)
            moreFilterCreateEntityTime.setRangeBean(mViewModel.mCreateTimeSelectFilterBean)
            moreFilterSex.setSelectItemBean(moreFilterSex.getSelectOption())

            dlRight.openDrawer(GravityCompat.END)
        }
        rlMyPatient.setOnMultiListener(object : DoRefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                LogUtils.d("rlMyPatient onRefresh")
                // Runs once the activity is STARTED; onRefresh scrolls to the top and asks the
                // ViewModel for the first page.
                lifecycleScope.launchWhenStarted {
                    onRefresh()
                }
            }

            // The filter bar, sort toggle and drawer button are switched off from onStart until
            // onComplete.
            override fun onStart() {
                setFilterUsable(false)
            }

            override fun onComplete() {
                setFilterUsable(true)
            }
        })

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            lifecycleScope.launchWhenStarted {
                onLoadMore()
            }
        }

        systemIdFilter.setOnSelect { selectList ->
            mViewModel.mSystemIdSelectFilterBean.list.clear()
            if (selectList.isEmpty())
                mViewModel.mSystemIdSelectFilterBean.list.addAll(mSystemIdFilterList)
            else
                mViewModel.mSystemIdSelectFilterBean.list.addAll(selectList)
            filterRefresh()
        }

        tvMoreFilterConfirm.setOnClickListener { //更多筛选点击确定
            // Confirm commits the drawer values, which means edits are applied only when Confirm
            // or Reset is pressed.
            filterRefresh()
        }

        tvMoreFilterReset.setOnClickListener {  //重置
            // Reset clears all three drawer widgets and applies the result at once, so the list
            // reloads with no extra filters.
            moreFilterSex.reset()
            moreFilterAge.reset()
            moreFilterCreateEntityTime.reset()
            filterRefresh()
        }

        createEntityTimeOrder.setOnSortTypeChange {
            // The new order is stored in the ViewModel before the refresh starts, so the reload
            // uses it.
            mViewModel.mCreateTimeOrder.sortType = it
            rlMyPatient.autoRefresh()
            Unit
        }
    }

    /**
     * 是否有更多筛选
     */
    private fun isHaveMoreFilter(): Boolean {
        // Returns true if any of the three drawer filters holds a value, so the button label shows
        // that filters are active.
        if (!moreFilterSex.getSelectOption().isEmpty()) return true
        if (!moreFilterAge.getRangeBean().isEmpty()) return true
        return !moreFilterCreateEntityTime.getRangeBean().isEmpty()
    }

    /**
     * 刷新筛选
     */
    private fun filterRefresh() {
        // Copies the drawer values into the ViewModel. The button state is then updated, the list
        // is reloaded and the drawer closes.
        mViewModel.mSexSelectFilterBean = moreFilterSex.getSelectOption()
        mViewModel.mAgeSelectFilterBean = moreFilterAge.getRangeBean()
        mViewModel.mCreateTimeSelectFilterBean = moreFilterCreateEntityTime.getRangeBean()
        setMoreFilterState()
        rlMyPatient.autoRefresh()
        dlRight.closeDrawer(GravityCompat.END)
    }

    /**
     * 设置显示更多筛选的状态，根据是否有更多筛选选项
      */
    private fun setMoreFilterState(){
        val isHaveMoreFilter = isHaveMoreFilter()
        if (isHaveMoreFilter) {
            tvMoreFilter.text = getString(R.string.do_have_filter)
            tvMoreFilter.setTextColor(ContextCompat.getColor(this, R.color.do_color_primary))
        } else {
            tvMoreFilter.text = getString(R.string.do_filter)
            tvMoreFilter.setTextColor(ContextCompat.getColor(this, R.color.do_text_black))
        }
    }

    private fun onRefresh() {
        // Scrolls to the top only when rows exist, so the list is at the top when page one
        // replaces it.
        if (mAdapter.data.isNotEmpty()) rvMyPatient.scrollToPosition(0)
        mViewModel.refreshPatientList()
    }

    private fun onLoadMore() {
        lifecycleScope.launchWhenStarted {
            mViewModel.loadMorePatientList()
        }
    }

    override fun onBackPressed() {
        // Back closes an open filter drawer first; only a second press leaves the screen.
        if (dlRight.isDrawerOpen(GravityCompat.END)) dlRight.closeDrawer(GravityCompat.END)
        else super.onBackPressed()
    }

    private fun refreshListWhenPatientChanged() {
        lifecycleScope.launchWhenStarted {
            rlMyPatient.autoRefresh()
        }
        // RESULT_OK tells a caller that used startForResult that the patient list has changed.
        setResult(Activity.RESULT_OK)
    }

    /**
     * Delivered on the main thread while the activity is registered, from initData until
     * onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPatientCreateEvent(event: DossierPatientCreateEvent) {
        lifecycleScope.launchWhenStarted {
            refreshListWhenPatientChanged()
        }
    }

    private fun setFilterUsable(usable: Boolean) {
        // Turns all three filter controls on or off together, so no filter can change while a
        // refresh is in progress.
        systemIdFilter.setUsable(usable)
        createEntityTimeOrder.setUsable(usable)
        tvMoreFilter.setClickable(usable)
    }

    override fun onDestroy() {
        // Balances the register call in initData, so EventBus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
