/*
 * Shows one tab's page of cloud-imported patients, in hospital or discharged, as a pull-to-refresh
 * list with paging, two optional filters and an enrol action on each row. Setup reads the list
 * type and pager index from arguments and binds the views. It then configures the list, paging,
 * listeners and popups, attaches the LiveData observers, and starts a first refresh once the
 * fragment is resumed. Reloads run through the SmartRefreshLayout: autoRefresh fires onRefresh,
 * which asks the list view model to reload, and the results come back through strokeListLiveData
 * and the refresh and load-more state LiveData. Filter choices are stored in the list view model
 * before each refresh, and the unstarted count is copied into the activity-scoped view model
 * shared with the host screen.
 */
package com.dormera.lib_dossier.szcloud_import.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.patient.view.DossierCreatePatientActivity
import com.dormera.lib_dossier.szcloud_import.adapter.DossierSZCloudPatientRVAdapter
import com.dormera.lib_dossier.szcloud_import.model.DossierSZCloudPatientItemBean
import com.dormera.lib_dossier.szcloud_import.model.GetSZCouldPatientListResponseData
import com.dormera.lib_dossier.szcloud_import.viewmodel.DossierInHospitalPatientListViewModel
import com.dormera.lib_dossier.szcloud_import.viewmodel.DossierInHospitalPatientViewModel
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_dossier.util.DossierFormGroupUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierListPopupWindowUtil
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_dossier.widget.adapter.DoRefreshListenerAdapter
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 在院|出院患者【状态tab列表 - 子fragment】
 */
class DossierInHospitalPatientListFragment : BaseFragment() {
    companion object {
        private const val ARG_LIST_TYPE = "listType"

        // 当前 fragment 对应的viewpager fragment 所处的角标
        private const val ARG_PAGER_INDEX = "pagerIndex"


        /**
         * Puts the list type and pager index into the fragment arguments, so they survive
         * recreation and are read back in initArgs.
         */
        fun newInstance(listType: String, pagerIndex: Int) =
            DossierInHospitalPatientListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_LIST_TYPE, listType)
                    putInt(ARG_PAGER_INDEX, pagerIndex)
                }
            }
    }


    private lateinit var rvEntity: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var refreshHeader: ClassicsHeader
    private lateinit var llFilters: ConstraintLayout
    private lateinit var llSurgeryWay: LinearLayout
    private lateinit var llMainDiag: LinearLayout
    private lateinit var ivTip: ImageView
    private lateinit var viewSurgeryWayAnchor: View
    private lateinit var viewMainDiagAnchor: View
    private lateinit var viewTipAnchor: View
    private lateinit var tvSurgeryWay: TextView
    private lateinit var tvMainDiag: TextView

    private val mActivityViewModel: DossierInHospitalPatientViewModel by activityViewModels()
    /**
     * Built through a factory that needs systemId and hospitalType from the activity-scoped view
     * model, so those must already be set when this property is first read in initArgs.
     */
    internal val mViewModel: DossierInHospitalPatientListViewModel by viewModels {
        DossierInjectorUtils.provideDossierSZCloudInHospitalPatientListFragmentViewModelFactory(
            mActivityViewModel.systemId,
            mActivityViewModel.hospitalType,
        )
    }

    // 手术方式 列表
    private val mSurgeryWayList: List<DossierFilterItemBean> by lazy {
        // Prepends an entry with an empty value and the label 全部 at index 0, so a list with no
        // real options has size 1; initListPopupWindow uses that size to hide the filter.
        ArrayConstant.getSZCloudImportedTreatmentTypeFilterItemBean().apply {
            add(0, DossierFilterItemBean("", "全部"))
        }
    }

    private lateinit var mSurgeryWayListPopupWindow: ListPopupWindow

    // 主要诊断 列表
    private val mMainDiagList: List<DossierFilterItemBean> by lazy {
        // Same 全部 entry at index 0 as the surgery list; picking it sends an empty value to
        // putMainDiagParas.
        ArrayConstant.getSZCloudImportedMainDiagOptionList().apply {
            add(0, DossierFilterItemBean("", "全部"))
        }
    }

    private lateinit var mMainDiagListPopupWindow: ListPopupWindow

    private lateinit var mTipPopupWindow: ListPopupWindow

    private val mAdapter = DossierSZCloudPatientRVAdapter()

    /**
     * Stays -1 when no pager index argument was given.
     */
    private var mPagerIndex = -1

    override fun layoutId(): Int {
        return R.layout.do_fragment_szcloud_in_hospital_patient_list
    }

    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        // Order matters: arguments configure the view model, views must be bound before initView
        // touches the lateinit fields, and the observers in initData expect the adapter and
        // refresh layout to be ready.
        initArgs()
        findView(view)
        initView()
        initData()
    }

    private fun initArgs() {
        arguments?.let {
            // Falls back to list type 02 when the argument is absent.
            mViewModel.setListType(it.getString(ARG_LIST_TYPE, "02"))
            mPagerIndex = it.getInt(ARG_PAGER_INDEX, -1)
        }
    }

    private fun findView(view: View) {
        rvEntity = view.findViewById(R.id.rv_entity)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        refreshHeader = view.findViewById(R.id.refresh_header)
        llFilters = view.findViewById(R.id.ll_filters)
        llSurgeryWay = view.findViewById(R.id.ll_surgery_way)
        llMainDiag = view.findViewById(R.id.ll_main_diag)
        ivTip = view.findViewById(R.id.iv_tip)
        viewSurgeryWayAnchor = view.findViewById(R.id.view_surgery_way_anchor)
        viewMainDiagAnchor = view.findViewById(R.id.view_main_diag_anchor)
        viewTipAnchor = view.findViewById(R.id.view_tip_anchor)
        tvSurgeryWay = view.findViewById(R.id.tv_surgery_way)
        tvMainDiag = view.findViewById(R.id.tv_main_diag)
    }


    private fun initView() {
        initRv()
        initLoadMore()
        initRefreshLayout()
        initListener()
        initListPopupWindow()
    }

    private fun refreshCountInfo() {
        val countInfo = mActivityViewModel.entityCountLiveData.value
        val listCountInfo = mViewModel.entityCountInfo
        listCountInfo.run {
            // A negative count means no value is available. With countUnStart -1 the shared count
            // keeps its old value; with 5 it becomes 5.
            if (countUnStart >= 0) {
                countInfo?.countUnStart = countUnStart
            }
        }
        // Reassigning the same object makes the LiveData notify its observers even though only a
        // field changed. If the current value is null, it stays null.
        mActivityViewModel.entityCountLiveData.value = countInfo
    }

    private fun initListPopupWindow() {
        // 如果两个筛选条件都是只有一个 "全部" 则不显示筛选条件所在栏
        if (mSurgeryWayList.size == 1 && mMainDiagList.size == 1) {
            llFilters.visibility = View.GONE
            return
        } else {
            if (mSurgeryWayList.size == 1) {
                llSurgeryWay.visibility = View.GONE
            }
            if (mMainDiagList.size == 1) {
                llMainDiag.visibility = View.GONE
            }
        }
        // 手术方式 ListPopupWindow
        mSurgeryWayListPopupWindow = DossierListPopupWindowUtil.initializeListPopupMenuLeft(
            requireActivity(),
            mSurgeryWayList,
            viewSurgeryWayAnchor
        ) { parent, view, position, id ->
            mSurgeryWayListPopupWindow.dismiss()
            // The clicked position indexes the same list given to the popup, so position 0 stores
            // an empty filter value.
            mViewModel.putSurgeryWayParas(mSurgeryWayList[position].value)
            setFilterSelectedView(tvSurgeryWay, mSurgeryWayList[position].label, getString(R.string.do_surgery_way))
            // The refresh comes after the value is stored, so the reload reads the new filter.
            filterRefresh()
        }
        // 主要诊断 ListPopupWindow
        mMainDiagListPopupWindow = DossierListPopupWindowUtil.initializeListPopupMenuLeft(
            requireActivity(),
            mMainDiagList,
            viewMainDiagAnchor
        ) { parent, view, position, id ->
            mMainDiagListPopupWindow.dismiss()
            mViewModel.putMainDiagParas(mMainDiagList[position].value)
            setFilterSelectedView(tvMainDiag, mMainDiagList[position].label, getString(R.string.do_main_diag))
            filterRefresh()
        }
        // tip ListPopupWindow
        val tipList = ArrayList<String>()
        // hospitalType 1 selects the discharged tip; any other value selects the in-hospital tip.
        if (mActivityViewModel.hospitalType == "1") {
            // 出院
            tipList.add(getString(R.string.do_out_hospital_patient_list_tip))
        } else {
            // 在院
            tipList.add(getString(R.string.do_in_hospital_patient_list_tip))
        }
        mTipPopupWindow = DossierListPopupWindowUtil.initializeTipPopupMenu(
            requireActivity(),
            tipList,
            viewTipAnchor,
            null
        )
    }

    private fun setFilterSelectedView(textView: TextView, value: String, defaultValue: String) {
        // The 全部 label restores the default title in gray. Any real option shows its own label in
        // the primary color, marking the filter as active.
        if(value == "全部") {
            textView.text = defaultValue
            textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.do_color_30))
        } else {
            textView.text = value
            textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.do_color_primary))
        }
    }

    override fun onStart() {
        super.onStart()
        LogUtils.d("onStart")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("onResume")
    }


    internal fun refreshList() {
        // Delegates to the view model, which reads the stored list type and filter values.
        mViewModel.refreshList()
    }

    internal fun loadMoreList() {
        mViewModel.loadMoreList()
    }


    private fun initRefreshLayout() {

    }


    /**
     * 设置监听
     */
    private fun initListener() {
        // 初始化刷新下拉加载监听
        refreshLayout.setOnMultiListener(object : DoRefreshListenerAdapter() {
            // launchWhenStarted defers the reload until the fragment is at least started.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //下拉刷新
                lifecycleScope.launchWhenStarted {
                    refreshList()
                }
            }

            override fun onStart() {
                // Filter rows are made unclickable between onStart and onComplete, so a filter
                // cannot change while a reload is running.
                setFilterUsable(false)
            }

            override fun onComplete() {
                setFilterUsable(true)
            }
        })

        // 初始化上拉加载更多监听
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            lifecycleScope.launchWhenStarted {
                loadMoreList()
            }
        }

        llSurgeryWay.setOnClickListener { view ->
            if (LimitClickUtil.isFastCLick(view.hashCode())) {
                return@setOnClickListener
            }
            mSurgeryWayListPopupWindow.show()
        }

        llMainDiag.setOnClickListener { view ->
            if (LimitClickUtil.isFastCLick(view.hashCode())) {
                return@setOnClickListener
            }
            mMainDiagListPopupWindow.show()
        }

        ivTip.setOnClickListener { view ->
            if (LimitClickUtil.isFastCLick(view.hashCode())) {
                return@setOnClickListener
            }
            mTipPopupWindow.show()
        }
    }


    /**
     * 发生了筛选条件的刷新
     */
    private fun filterRefresh() {
        // autoRefresh plays the header animation and fires onRefresh. While a refresh is already
        // running, the reload is requested directly instead.
        if (refreshLayout.isRefreshing) {
            refreshList()
        } else {
            this@DossierInHospitalPatientListFragment.refreshLayout.autoRefresh()
        }
    }


    private fun initRv() {
        rvEntity.layoutManager = LinearLayoutManager(requireActivity())
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_import -> {
                    // Only rows not yet imported react; a tap on an imported row does nothing.
                    if (!mAdapter.data[position].isImport) {
                        // 未建档，执行建档
                        val patientItemBean = mAdapter.data[position]
                        // Both values are sent to the import check, so a row missing either one is
                        // rejected here. The !! operators below depend on this check.
                        if (TextUtils.isEmpty(patientItemBean.inHospitalNumber) || TextUtils.isEmpty(patientItemBean.inHospitalTime)) {
                            ToastUtils.showShort("住院号或住院时间不能为空")
                            return@setOnItemChildClickListener
                        }

                        lifecycleScope.launchWhenStarted {
                            // The loading dialog closes as soon as the check returns, before any
                            // branch is taken.
                            showLoading()
                            // 调用后台接口去数据库判断是否已经建档
                            val response = mViewModel.patientImportCheck(
                                patientItemBean.inHospitalNumber!!,
                                patientItemBean.inHospitalTime!!
                            )
                            dismissLoading()
                            // A non-zero ret means the check itself failed. A data value of true
                            // means the patient already has a dossier, so no form is opened.
                            if (response.ret != 0) {
                                ToastUtils.showShort("建档判断失败")
                                return@launchWhenStarted
                            }
                            if (response.data == true) {
                                ToastUtils.showShort("该患者已入组，无需再次入组。")
                                return@launchWhenStarted
                            }

                            // 跳转入组表单
                            val dossierStrokeType = // 1==入院，2==出院
                                if (mViewModel.hospitalType == "1") "2" else "1"
                            // hospitalType 1 is the discharged list and maps to stroke type 2; any
                            // other value maps to 1. The row's original map, case id and discharge
                            // time are passed to the create form.
                            DossierCreatePatientActivity.startForResult(
                                requireActivity(),
                                DossierFormGroupUtil.getCreatePatientFormGroup(),
                                dossierStrokeType,
                                patientItemBean.originalMap?.toMap(),
                                patientItemBean.source_Case_ID,
                                patientItemBean.outHospitalTime
                            )
                        }
                    }
                }
            }
        }
        mAdapter.setChildClickViewIds()
        rvEntity.adapter = mAdapter
        // The empty view is attached now but kept hidden until the first data or refresh result
        // arrives, so an empty page does not show before loading.
        mAdapter.setEmptyView(DossierEmptyDataView(requireActivity()))
        mAdapter.isUseEmpty = false
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Loads the next page when the user scrolls to the end, but not while the first page fits on
     * one screen.
     */
    private fun initLoadMore() {
        // 自动加载更多
        mAdapter.loadMoreModule.isAutoLoadMore = true
        // 数据不满一屏时不自动加载更多
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }


    private fun initData() {
        // 观察 当前页显示数据
        mViewModel.strokeListLiveData.observe(viewLifecycleOwner) {
            // Each new list replaces the adapter data, then the count is pushed to the shared view
            // model and the empty view is enabled.
            setListData(it)
            refreshCountInfo()
            this@DossierInHospitalPatientListFragment.mAdapter.isUseEmpty = true
        }

        // 刷新结果
        mViewModel.refreshStateLiveData.observe(viewLifecycleOwner, object : MicroStateObserver<GetSZCouldPatientListResponseData>() {
            override fun onDataChange(data: GetSZCouldPatientListResponseData?) {
                // finishRefresh ends the header animation as success or failure; the empty view is
                // enabled in both cases.
                refreshLayout.finishRefresh(true)
                this@DossierInHospitalPatientListFragment.mAdapter.isUseEmpty = true
            }

            override fun onError(throwable: Throwable) {
                refreshLayout.finishRefresh(false)
                this@DossierInHospitalPatientListFragment.mAdapter.isUseEmpty = true
            }
        })

        // 加载更多状态
        mViewModel.loadMoreStateLiveData.observe(viewLifecycleOwner, object : MicroStateObserver<GetSZCouldPatientListResponseData>() {
            override fun onDataChange(data: GetSZCouldPatientListResponseData?) {
                refreshLayout.finishRefresh(true)
            }

            override fun onError(throwable: Throwable) {
                // Puts the load-more footer into its failed state.
                mAdapter.loadMoreModule.loadMoreFail()
            }
        })

        // 如果有其他页面操作数据了，刷新一下
        mActivityViewModel.entityDataChangedLiveData.observe(viewLifecycleOwner) { pagerIndex ->
            if(pagerIndex == 1) {
                // Only a change reported for pager index 1 triggers a reload here.
                refreshLayout.autoRefresh()
            }
        }

        // 初次进来刷新
        lifecycleScope.launchWhenResumed {
            // Runs once the fragment first reaches resumed, giving the initial load through the
            // same onRefresh path as a pull.
            LogUtils.d("autoRefresh")
            this@DossierInHospitalPatientListFragment.refreshLayout.autoRefresh()
        }
    }

    /**
     * 设置列表数据
     */
    private fun setListData(list: List<DossierSZCloudPatientItemBean>) {
        mAdapter.setList(list)
        // When the view model reports no more pages, loadMoreEnd(true) stops paging without
        // showing an end footer. Otherwise the footer returns to idle, ready for the next page.
        if (!mViewModel.mCanLoadMore) {
            mAdapter.loadMoreModule.loadMoreEnd(true)
        } else {
            mAdapter.loadMoreModule.loadMoreComplete()
        }
    }


    private fun setFilterUsable(usable: Boolean) {
        llSurgeryWay.isClickable = usable
        llMainDiag.isClickable = usable
    }
}
