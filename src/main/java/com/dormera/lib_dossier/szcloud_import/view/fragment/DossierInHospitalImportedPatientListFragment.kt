/*
 * Shows one pager page of imported patients as a list with pull-to-refresh, automatic load-more
 * and two single-choice filter popups, plus a tip popup. The activity-scoped view model supplies
 * the system id, the hospital type, the shared count LiveData and change events; the
 * fragment-scoped view model holds the filter beans and does the loading. On creation the fragment
 * reads its arguments, binds views, wires listeners and popups, and then initData sets the default
 * date filter. initData then observes the list and state LiveData and triggers the first refresh.
 * Each list emission is mapped into display beans, handed to the adapter and its total copied to
 * the activity model.
 */
package com.dormera.lib_dossier.szcloud_import.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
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
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.app.LibDossier
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityFilterBean
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntityListViewModel
import com.dormera.lib_dossier.entity.model.response.GetBedsideListResponseData
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.szcloud_import.adapter.DossierSZCloudPatientRVAdapter
import com.dormera.lib_dossier.szcloud_import.model.DossierSZCloudPatientItemBean
import com.dormera.lib_dossier.szcloud_import.viewmodel.DossierInHospitalPatientViewModel
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_dossier.util.DossierCalendarUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierListPopupWindowUtil
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_dossier.widget.adapter.DoRefreshListenerAdapter
import com.dormera.lib_form_collect.util.FCStringUtil
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.TimeUtil
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 在院患者列表
 */
class DossierInHospitalImportedPatientListFragment : BaseFragment() {


    companion object {

        /**
         * Bundle keys written by newInstance; initArgs reads the pager index back under the same
         * key.
         */
        private const val ARG_LIST_TYPE = "listType"
        private const val ARG_PAGER_INDEX = "pagerIndex"


        /**
         * 今日在院患者，出院7日患者
         */
        fun newInstance(listType: String, pagerIndex: Int) =
            DossierInHospitalImportedPatientListFragment().apply {
                // Values go into the arguments bundle, not fields, so the fragment framework
                // restores them when it recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_LIST_TYPE, listType)
                    putInt(ARG_PAGER_INDEX, pagerIndex)
                }
            }
    }

    private lateinit var rvEntity: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var refreshHeader: ClassicsHeader

    // 在院患者筛选栏
    private lateinit var llFilters: ConstraintLayout
    private lateinit var llSurgeryWay: LinearLayout // 手术方式
    private lateinit var llMainDiag: LinearLayout // 主要诊断
    private lateinit var ivTip: ImageView // 提示
    private lateinit var viewSurgeryWayAnchor: View
    private lateinit var viewMainDiagAnchor: View
    private lateinit var viewTipAnchor: View
    private lateinit var tvSurgeryWay: TextView // 手术方式
    private lateinit var tvMainDiag: TextView // 主要诊断

    /**
     * Shared with other fragments of the same activity, which is how the count and change events
     * reach this page and its siblings.
     */
    private val mActivityViewModel: DossierInHospitalPatientViewModel by activityViewModels()

    /**
     * The factory reads systemId from the activity model, so the first access to mViewModel also
     * resolves the activity model and needs the fragment attached.
     */
    private val mViewModel: DossierStrokeEntityListViewModel by viewModels {
        DossierInjectorUtils.provideDossierStrokeEntityListViewModelFactory(
            mActivityViewModel.systemId
        )
    }


    /**
     * 手术入路列表
     */
    private val mSurgeryWayList: List<DossierFilterItemBean> by lazy {

        // Index 0 is an "all" entry with an empty value, so popup positions map directly into this
        // list and a size of 1 means the constant supplied no real options.
        val list = ArrayConstant.getSZCloudImportedTreatmentTypeFilterItemBean()
        list.add(0, DossierFilterItemBean("", "全部"))
        return@lazy list
    }

    /**
     * 主要诊断列表
     */
    private val mMainDiagList: List<DossierFilterItemBean> by lazy {

        // Built the same way as mSurgeryWayList: an empty-valued "all" entry first, then the
        // diagnosis options.
        val list = ArrayConstant.getSZCloudImportedMainDiagOptionList()
        list.add(0, DossierFilterItemBean("", "全部"))
        return@lazy list
    }


    /**
     * Created with the fragment instance rather than the view, so it is reattached by initRv each
     * time the view is built.
     */
    private val mAdapter = DossierSZCloudPatientRVAdapter()

    /**
     * Stays -1 when the argument is absent.
     */
    private var mPagerIndex = -1//当前页卡索引

    private lateinit var mSurgeryWayListPopupWindow: ListPopupWindow

    private lateinit var mMainDiagListPopupWindow: ListPopupWindow
    private lateinit var mTipPopupWindow: ListPopupWindow

    override fun layoutId(): Int {
        return R.layout.do_fragment_szcloud_in_hospital_patient_list
    }

    /**
     * Views must be bound before initView wires them, and initData must run last because it starts
     * observers and the first refresh that touch those views.
     */
    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        initArgs()
        findView(view)
        initView()
        initData()
    }

    private fun initArgs() {
        arguments?.apply {
            mPagerIndex = getInt(ARG_PAGER_INDEX, -1)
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

    /**
     * The count object in the activity model is updated in place, and countAll is copied only when
     * the fragment model reports a non-negative value. Reassigning the same object still notifies
     * observers; for example a countAll of -1 keeps the old total but observers fire again. If the
     * LiveData held no value, null is set.
     */
    private fun refreshCountInfo() {
        val countInfo = mActivityViewModel.entityCountLiveData.value
        val mViewModelCountInfo = mViewModel.getEntityCountInfo()
        if (mViewModelCountInfo.countAll >= 0) {
            countInfo?.countAll = mViewModelCountInfo.countAll
        }
        mActivityViewModel.entityCountLiveData.value = countInfo
    }

    /**
     * Both lists at size 1 hide the whole filter bar and return before any popup is assigned;
     * otherwise each filter with no real options is hidden on its own.
     */
    private fun initListPopupWindow() {
        if (mSurgeryWayList.size == 1 && mMainDiagList.size == 1) {
            llFilters.visibility = View.GONE
            return
        }
        if (mSurgeryWayList.size == 1) {
            llSurgeryWay.visibility = View.GONE
        }
        if (mMainDiagList.size == 1) {
            llMainDiag.visibility = View.GONE
        }
        // The handler dismisses first, then edits the filter bean, updates the label and
        // refreshes, so the request always sees the new selection.
        mSurgeryWayListPopupWindow =
            DossierListPopupWindowUtil.initializeListPopupMenuLeft(
                requireActivity(),
                mSurgeryWayList,
                viewSurgeryWayAnchor
            ) { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                //第一步 dismiss
                mSurgeryWayListPopupWindow.dismiss()
                //第二步 编辑传过去的bean
                /*---------clear all measure filter list first---------*/
                if (mViewModel.mDossierStrokeEntityMoreFilterBean == null) {
                    mViewModel.mDossierStrokeEntityMoreFilterBean = DossierStrokeEntityFilterBean()
                }
                // Clearing before adding keeps at most one treatment type selected; choosing the
                // "all" row (empty value) leaves the list empty. If the nested filter bean or its
                // list is null, the safe calls skip both steps silently.
                mViewModel.mDossierStrokeEntityMoreFilterBean?.mTreatmentTypeSelectFilterBean?.list?.clear()

                if (!TextUtils.isEmpty(mSurgeryWayList[position].value)) {
                    /*---------then add a measure filter item---------*/
                    mViewModel.mDossierStrokeEntityMoreFilterBean?.mTreatmentTypeSelectFilterBean?.list?.apply {
                        add(mSurgeryWayList[position])
                    }
                }
                //改变filter的显示文本
                setFilterSelectedView(
                    tvSurgeryWay,
                    mSurgeryWayList[position].label,
                    getString(R.string.do_surgery_way)
                )

                // 刷新数据
                filterRefresh()
            }
        // Same flow as the surgery popup, but writes into the view model's
        // mMainDiagSelectFilterBean, which is accessed without null checks.
        mMainDiagListPopupWindow =
            DossierListPopupWindowUtil.initializeListPopupMenuLeft(
                requireActivity(),
                mMainDiagList,
                viewMainDiagAnchor
            ) { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                //第一步 dismiss
                mMainDiagListPopupWindow.dismiss()
                //第二步 编辑传过去的bean
                /*---------clear all measure filter list first---------*/
                mViewModel.mMainDiagSelectFilterBean.list.clear()

                if (!TextUtils.isEmpty(mMainDiagList[position].value)) {
                    /*---------then add a measure filter item---------*/
                    mViewModel.mMainDiagSelectFilterBean.list.apply {
                        add(mMainDiagList[position])
                    }
                }
                //改变filter的显示文本
                setFilterSelectedView(
                    tvMainDiag,
                    mMainDiagList[position].label,
                    getString(R.string.do_main_diag)
                )

                // 刷新数据
                filterRefresh()
            }
        // The tip popup shows a single fixed string and gets no item listener.
        val mTipList = ArrayList<String>()
        mTipList.add(getString(R.string.do_today_in_hospital_patient_tip))

        mTipPopupWindow = DossierListPopupWindowUtil.initializeTipPopupMenu(
            requireActivity(),
            mTipList,
            viewTipAnchor,
            null
        )
    }

    /**
     * The check compares the label text, so only the "all" label restores the default name in the
     * grey colour. For example, selecting the first surgery row shows the do_surgery_way string,
     * while any other row shows its own label in the primary colour.
     */
    private fun setFilterSelectedView(tv: TextView, value: String?, name: String) {
        if (value == "全部") {
            tv.text = name
            tv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.do_color_30))
        } else {
            tv.text = value
            tv.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.do_color_primary
                )
            )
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

    /**
     * Public so the refresh header and filterRefresh share one path into the view model.
     */
    fun refreshList() {
        mViewModel.refreshList()
    }

    fun loadMoreList() {
        mViewModel.loadMoreList()
    }

    private fun initRefreshLayout() {

    }

    /**
     * 设置列表及筛选按钮的监听
     */
    private fun initListener() {
        // 下拉刷新列表
        refreshLayout.setOnMultiListener(object : DoRefreshListenerAdapter() {
            // launchWhenStarted holds the refresh until the lifecycle is at least STARTED.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                lifecycleScope.launchWhenStarted {
                    refreshList()
                }
            }

            // Filters are made unclickable for the duration of a refresh and restored in
            // onComplete, so a new filter selection cannot be made mid-request.
            override fun onStart() {
                // 开始刷新时，关闭筛选按钮功能
                setFilterUsable(false)
            }

            override fun onComplete() {
                // 完成刷新后，开启筛选按钮功能
                setFilterUsable(true)
            }


        })

        //上拉加载更多
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Like refresh, load-more waits until the lifecycle is at least STARTED.
            lifecycleScope.launchWhenStarted {
                loadMoreList()
            }
        }

        // 手术入路筛选
        llSurgeryWay.setOnClickListener {
            // Repeated taps are filtered per view by its hash code before the popup opens.
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            mSurgeryWayListPopupWindow.show()
        }
        // 主要诊断筛选
        llMainDiag.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            mMainDiagListPopupWindow.show()
        }
        // 提示
        ivTip.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            mTipPopupWindow.show()
        }
    }

    /**
     * When a refresh is already running, the view model is asked to reload directly. Otherwise
     * autoRefresh animates the header, which fires onRefresh and reaches refreshList from there.
     */
    private fun filterRefresh() {
        if (refreshLayout.isRefreshing) {
            refreshList()
        } else {
            refreshLayout.autoRefresh()
        }
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRv() {
        //布局管理器
        rvEntity.layoutManager = LinearLayoutManager(requireActivity())
        //适配器
        rvEntity.adapter = mAdapter

        // The empty view is attached but disabled, so it doesn't flash before the first result;
        // the observers turn it on later.
        mAdapter.let {
            it.setEmptyView(DossierEmptyDataView(requireActivity()))
            it.isUseEmpty = false
        }
        mAdapter.notifyDataSetChanged()

    }

    private fun initLoadMore() {
        /**
         * 设置上拉加载更多
         */
        mAdapter.loadMoreModule.isAutoLoadMore = true
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false

    }

    private fun initData() {

        // Only the value "1" selects the discharge-window defaults; any other value, including
        // null, gets the today-admission defaults.
        if (mActivityViewModel.hospitalType == "1") {
            //出院7天默认查询条件
            initFilter7DayOutHospital()
        } else {
            //今日入院默认查询条件
            initFilterTodayInHospital()
        }

        // Each emission replaces the whole adapter list, then pushes the total to the activity
        // model and enables the empty view.
        mViewModel.strokeListLiveData.observe(viewLifecycleOwner) {
            setListData(toUIList(it))
            refreshCountInfo()
            mAdapter.isUseEmpty = true
        }

        // Success and error both finish the header animation, passing whether it succeeded, and
        // enable the empty view so an empty or failed result shows the placeholder.
        mViewModel.refreshStateLiveData.observe(viewLifecycleOwner, object :
            MicroStateObserver<GetBedsideListResponseData>() {
            override fun onDataChange(data: GetBedsideListResponseData?) {
                refreshLayout.finishRefresh(true)
                mAdapter.isUseEmpty = true
            }

            override fun onError(e: Throwable) {
                refreshLayout.finishRefresh(false)
                mAdapter.isUseEmpty = true
            }

        })

        // A load-more error marks the footer as failed, allowing a retry; success only finishes
        // the header, since the list itself arrives through strokeListLiveData.
        mViewModel.loadMoreStateLiveData.observe(viewLifecycleOwner, object :
            MicroStateObserver<GetBedsideListResponseData>() {
            override fun onDataChange(data: GetBedsideListResponseData?) {
                refreshLayout.finishRefresh(true)
            }

            override fun onError(e: Throwable) {
                mAdapter.loadMoreModule.loadMoreFail()
            }

        })

        // 监听进行审核结果变化
        mActivityViewModel.entityDataChangedLiveData.observe(viewLifecycleOwner) { changedType ->
            // 刷新当前页卡
            if (changedType == 1) {/*审核数据发生变化时*/
                refreshLayout.autoRefresh()
            }

        }


        // 开始自动刷新
        lifecycleScope.launchWhenStarted {
            LogUtils.d("autoRefresh")

            refreshLayout.autoRefresh()
        }
    }


    /**
     * 今日在院患者，筛选条件：入院时间为今日
     */
    private fun initFilterTodayInHospital() {
        // The filter bean is created on demand because the popups and the date defaults both write
        // into it.
        if (mViewModel.mDossierStrokeEntityMoreFilterBean == null) {
            mViewModel.mDossierStrokeEntityMoreFilterBean =
                DossierStrokeEntityFilterBean()
        }
        //设置起止日期
        val startDate = TimeUtil.getToadyStartUtcDate()
        val endDate = TimeUtil.getToadyLastUtcDate()
        // In debug builds the admission date bounds are left unset, so only the entity source
        // value restricts the query.
        if (!LibDossier.isDebug) {
            mViewModel.mDossierStrokeEntityMoreFilterBean?.mInHospitalSelectFilterBean?.minValue =
                startDate
            mViewModel.mDossierStrokeEntityMoreFilterBean?.mInHospitalSelectFilterBean?.maxValue =
                endDate
        }
        mViewModel.mEntitySourceFilterBean.value = ("1")
    }

    /**
     * 出院7天，筛选条件：出院时间在近7天内
     */
    private fun initFilter7DayOutHospital() {
        if (mViewModel.mDossierStrokeEntityMoreFilterBean == null) {
            mViewModel.mDossierStrokeEntityMoreFilterBean =
                DossierStrokeEntityFilterBean()
        }
        //设置起止日期
        val startDate = DossierCalendarUtil.getFromTodayUtcDate(-6)
        val endDate = TimeUtil.getToadyLastUtcDate()
        // As in the today-admission case, debug builds leave the discharge bounds unset.
        if (!LibDossier.isDebug) {
            mViewModel.mDossierStrokeEntityMoreFilterBean?.mOutHospitalSelectFilterBean?.minValue =
                startDate
            mViewModel.mDossierStrokeEntityMoreFilterBean?.mOutHospitalSelectFilterBean?.maxValue =
                endDate
        }

        mViewModel.mEntitySourceFilterBean.value = ("2")
    }

    /**
     * 将数据后台数据转为前台展示的数据
     */
    private fun toUIList(srcList: List<DossierStrokeEntity>): List<DossierSZCloudPatientItemBean> {
        // Null sex, admission time and diagnosis code become empty strings, and every row is
        // flagged as imported. The age gets the 岁 suffix only when the formatter returns non-empty
        // text.
        val list = ArrayList<DossierSZCloudPatientItemBean>()
        for (item in srcList) {
            val bean = DossierSZCloudPatientItemBean()

            bean.name = item.NAME
            bean.sex = item.SEX_CODE ?: ""
            bean.inHospitalNumber = item.EPISODE_ID
            bean.inHospitalTime =
                item.ADMISSIONDATE ?: ""
            bean.isImport = true
            bean.mainDiagCode = item.DIAGNOSIS_CODE ?: ""
            val formatAge = FCStringUtil.getFormatAge(item.AGE)
            bean.age = if (TextUtils.isEmpty(formatAge)) {""}else{formatAge + "岁"}
            list.add(bean)
        }
        return list
    }


    /**
     * setList replaces every item, so each emission must carry the full accumulated list;
     * mCanLoadMore then decides whether the footer ends loading or stays ready for the next page.
     */
    private fun setListData(list: List<DossierSZCloudPatientItemBean>) {
        mAdapter.setList(list)
        if (!mViewModel.mCanLoadMore) {
            // 已经全部加载，显示没有更多数据
            mAdapter.loadMoreModule.loadMoreEnd(true)
        } else {
            mAdapter.loadMoreModule.loadMoreComplete()
        }

    }

    /**
     * 筛选按钮 是否可用
     */
    private fun setFilterUsable(canUse: Boolean) {
        // Only clickability changes, so the popups themselves are untouched and taps are restored
        // when set back to true.
        llSurgeryWay.isClickable = canUse
        llMainDiag.isClickable = canUse
    }
}
