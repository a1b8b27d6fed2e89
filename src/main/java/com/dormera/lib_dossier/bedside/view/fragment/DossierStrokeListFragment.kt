/*
 * Shows one page of stroke dossier entities filtered by a status and position index passed in the
 * arguments, and wires the page's filter and sort widgets to the list view model. Filter and sort
 * changes only update the view model's beans and then ask the list view to reload; the list view's
 * adapter callbacks call back into refreshList and loadMoreList. Results come back through the
 * view model's LiveData and update the list, and their counts are merged into the activity-scoped
 * view model that sibling pages share. The shared model also delivers "more filter" changes keyed
 * by pager index and reload requests. EventBus brings in patient-create and entity-delete events;
 * registration starts in initData and ends in onDestroyView.
 */
package com.dormera.lib_dossier.bedside.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityCountInfo
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.bedside.view.DossierStrokeEntitiesActivity
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntitiesViewModel
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntityListViewModel
import com.dormera.lib_dossier.entity.model.event.DossierEntityDeletedEvent
import com.dormera.lib_dossier.entity.model.response.GetBedsideListResponseData
import com.dormera.lib_dossier.entity.widget.DossierEntityListView
import com.dormera.lib_dossier.entity.widget.adapter.EntityListViewAdapter
import com.dormera.lib_dossier.model.ACSProject
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.StrokeProject
import com.dormera.lib_dossier.model.isEmpty
import com.dormera.lib_dossier.patient.model.event.DossierPatientCreateEvent
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_dossier.widget.DossierHorizontalMultiFilterView
import com.dormera.lib_dossier.widget.DossierSortSelectableView
import com.dormera.lib_dossier.widget.DossierTextSelectableView
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.network.MicroStateObserver

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One instance exists per pager page; several can be alive at once and all share
 * mBedsideEntitiesViewModel through the activity.
 */
class DossierStrokeListFragment : BaseFragment() {
    companion object {

        private const val ARG_STATUS = "status"
        private const val ARG_PAGER_INDEX = "pagerIndex"

        /**
         * The pager index stored here is later compared with the index carried by
         * moreFilterChangedLiveData, so each page must get a distinct value.
         */
        fun newInstance(status: Int, pagerIndex: Int): DossierStrokeListFragment {
            return DossierStrokeListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_STATUS, status)
                    putInt(ARG_PAGER_INDEX, pagerIndex)
                }
            }
        }

    }

    private lateinit var viewEntityList: DossierEntityListView
    private lateinit var tvMoreFilter: TextView
    private lateinit var mainDiagFilter: DossierHorizontalMultiFilterView
    private lateinit var filterHaveSurgery: DossierTextSelectableView
    private lateinit var orderInHospitalTime: DossierSortSelectableView
    private lateinit var orderCreateEntityTime: DossierSortSelectableView
    private lateinit var llFilters: LinearLayout

    private val mBedsideEntitiesViewModel: DossierStrokeEntitiesViewModel by activityViewModels()
    /**
     * The factory runs on the first access to mViewModel, which happens in initArgs, so the
     * activity model's systemId is read at that moment.
     */
    private val mViewModel: DossierStrokeEntityListViewModel by viewModels {
        DossierInjectorUtils.provideDossierStrokeEntityListViewModelFactory(mBedsideEntitiesViewModel.systemId)
    }

    /**
     * Stays -1 when no arguments are set, so this page then reacts only to a more-filter index of
     * -1.
     */
    private var mPagerIndex = -1

    override fun layoutId(): Int {
        return R.layout.do_fragment_bedside_list
    }


    /**
     * The order matters: initArgs sets the status that initData uses to pick the first-load delay,
     * and findView adjusts the order key before any refresh can start.
     */
    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        initArgs()
        findView(view)
        initView()
        initData()
    }

    private fun initArgs() {
        arguments?.run {
            // -100 marks a missing status argument; initData waits 400 ms before the first load in
            // that case.
            mViewModel.status = getInt(ARG_STATUS, -100)
            mPagerIndex = getInt(ARG_PAGER_INDEX, -1)
        }
    }

    private fun findView(view: View) {
        viewEntityList = view.findViewById(R.id.view_entity_list)
        mainDiagFilter = view.findViewById(R.id.main_diag_filter)
        filterHaveSurgery = view.findViewById(R.id.filter_have_surgery)
        orderInHospitalTime = view.findViewById(R.id.order_in_hospital_time)
        orderCreateEntityTime = view.findViewById(R.id.order_create_entity_time)
        tvMoreFilter = view.findViewById(R.id.tv_more_filter)
        llFilters = view.findViewById(R.id.ll_filters)

        val curProject = DossierProjectUtil.getCurProject()
        // Project ids choose which widgets exist: "P06"/"P16" drop the surgery filter and switch
        // the in-hospital sort to the INQUIRY_START_TIME key with its own title, "P15" drops both
        // that filter and that sort, and the rest only hide the activity's stroke screening
        // filter.
        when (curProject.projectId) {
            "P06", "P16" -> {
                filterHaveSurgery.visibility = View.GONE
                orderInHospitalTime.setTitle(resources.getString(R.string.do_in_shaicha_time))
                mViewModel.mInHospitalTimeOrder.key = "INQUIRY_START_TIME"
                mViewModel.mInHospitalTimeOrder.label = "筛查时间"
                (requireActivity() as DossierStrokeEntitiesActivity).hideMoreGwScFilter()
                (requireActivity() as DossierStrokeEntitiesActivity).hideStrokeScreeningFilter()
            }
            "P15" -> {
                filterHaveSurgery.visibility = View.GONE
                orderInHospitalTime.visibility = View.GONE
                (requireActivity() as DossierStrokeEntitiesActivity).hideMoreStrokeScreeningFilter()
            }
            else -> {
                (requireActivity() as DossierStrokeEntitiesActivity).hideStrokeScreeningFilter()
            }
        }
    }

    private fun initView() {
        initListView()
        initOrder()
        initFilter()
        initRefreshLayout()
        initListener()
    }

    override fun onStart() {
        super.onStart()
        LogUtils.d("onStart")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("onResume")
        // This runs on every resume, including a return from the entity detail screen, so any sort
        // the user picked is cleared. The list itself is not reloaded here.
        setOrderDataNull()
    }

    private fun setOrderDataNull() {
        // Both visible sorts go back to 0, their widgets are synced to match, and the edit-time
        // order, which has no widget on this page, is set to 2.
        mViewModel.mCreateTimeOrder.sortType = 0
        mViewModel.mInHospitalTimeOrder.sortType = 0
        orderCreateEntityTime.setSortType(mViewModel.mCreateTimeOrder.sortType)
        orderInHospitalTime.setSortType(mViewModel.mInHospitalTimeOrder.sortType)
        mViewModel.mEditTimeOrder.sortType = 2
    }

    private fun initOrder() {
        orderCreateEntityTime.setSortType(mViewModel.mCreateTimeOrder.sortType)
        orderInHospitalTime.setSortType(mViewModel.mInHospitalTimeOrder.sortType)
    }

    private fun initFilter() {
        // Under project "P17" the whole filter bar is hidden, but the filter widgets are still
        // configured below.
        val notUsePager = DossierProjectUtil.getCurProject().projectId == "P17"
        if(notUsePager) {
            llFilters.visibility = View.GONE
        }else {
            llFilters.visibility = View.VISIBLE
        }
        // The projects are compared by equality with the StrokeProject and ACSProject objects; any
        // other project hides the main diagnosis filter.
        if(DossierProjectUtil.getCurProject() == StrokeProject || DossierProjectUtil.getCurProject() == ACSProject) {
            mainDiagFilter.visibility = View.VISIBLE
        }else{
            mainDiagFilter.visibility = View.GONE
        }
        // Single-select with index 0 as the "all" entry, preselected, so the page starts with no
        // diagnosis restriction.
        mainDiagFilter.setIsSingleSelect(true)
        mainDiagFilter.setDataList(mMainDiagFilterList)
        mainDiagFilter.setAllConfig(true, 0)
        mainDiagFilter.setSelectIndex(mMainDiagFilterList[0])


    }

    /**
     * The first entry has value "0"; the selection listener treats that value as "no diagnosis
     * filter" and not as a real diagnosis.
     */
    private val mMainDiagFilterList: ArrayList<DossierFilterItemBean> by lazy {
        ArrayList<DossierFilterItemBean>().apply {
            add(DossierFilterItemBean("0", "全部"))
            addAll(ArrayConstant.getMainDiagOptionList())
        }
    }

    private fun initRefreshLayout() {
    }

    internal fun refreshList() {
        mViewModel.refreshList()
    }

    internal fun loadMoreList() {
        mViewModel.loadMoreList()
    }


    private fun initListener() {
        // The selected list is rebuilt on every change. For example, picking the "0" entry or
        // selecting nothing leaves it empty, which means no restriction, while picking a real
        // diagnosis stores just that one item.
        mainDiagFilter.setOnSelect{ selectList ->
            mViewModel.mMainDiagSelectFilterBean.list.clear()
            if(selectList.size > 0 && selectList[0].value != "0") {
                mViewModel.mMainDiagSelectFilterBean.list.addAll(selectList)
            }
            filterRefresh()
        }

        filterHaveSurgery.setOnSelectChange {
            // "1" requests only entities with surgery; an empty string removes the condition.
            if(it) {
                mViewModel.mIfDiagnosisSelectFilterBean.value = "1"
            }else{
                mViewModel.mIfDiagnosisSelectFilterBean.value = ""
            }
            filterRefresh()
        }

        // The two sorts exclude each other: picking one resets the other to 0 in both the model
        // and its widget, so at most one visible sort is active per request.
        orderInHospitalTime.setOnSortTypeChange {
            mViewModel.mInHospitalTimeOrder.sortType = it
            mViewModel.mCreateTimeOrder.sortType = 0
            orderCreateEntityTime.setSortType(mViewModel.mCreateTimeOrder.sortType)
            filterRefresh()
        }

        orderCreateEntityTime.setOnSortTypeChange {
            mViewModel.mCreateTimeOrder.sortType = it
            mViewModel.mInHospitalTimeOrder.sortType = 0
            orderInHospitalTime.setSortType(mViewModel.mInHospitalTimeOrder.sortType)
            filterRefresh()
        }

        tvMoreFilter.setOnClickListener {
            (requireActivity() as DossierStrokeEntitiesActivity).showMoreFilter()
        }

    }

    /**
     * Filter beans only take effect when the list reloads, and this asks the list view to start
     * that reload.
     */
    private fun filterRefresh() {
        viewEntityList.autoRefresh()
    }

    private fun initListView() {
        viewEntityList.setEntityListViewAdapter(object : EntityListViewAdapter() {
            override fun onItemClickListener(position: Int, data: DossierStrokeEntity) {
                // Opens the collect screen for the tapped row, passing its ids, the shared
                // systemId and its source case fields.
                DossierStoreEntityCollectActivity.startForResult(requireActivity(),
                    data.ENTITYID,
                    data.UID,
                    mBedsideEntitiesViewModel.systemId,
                    data.SOURCE_CASE_ID,
                    data.SOURCE_TYPE)
            }

            override fun onRefresh() {
                // launchWhenStarted holds the request until the fragment is at least started.
                lifecycleScope.launchWhenStarted {
                    refreshList()
                }
            }

            override fun onLoadMore() {
                lifecycleScope.launchWhenStarted {
                    loadMoreList()
                }
            }

            // The widgets are disabled while a refresh runs, so the filter beans cannot change in
            // the middle of a request.
            override fun onRefreshStart() {
                setFilterUsable(false)
            }

            override fun onRefreshComplete() {
                setFilterUsable(true)
            }

            override fun onDeleteClick(data: DossierStrokeEntity) {
                // Deletion needs confirmation: the dialog's positive action hides the dialog first
                // and then starts the delete.
                DossierDialogUtil.showCommonMessageDialog(
                    requireActivity(),
                    getString(R.string.do_entity_delete_tip),
                    {
                        it.hide()
                        entityDelete(data)
                    }
                )
            }
        })
    }

    internal fun entityDelete(data: DossierStrokeEntity) {
        // The non-cancelable loading dialog is dismissed on every emission. When ret is 0, the row
        // is not removed here; the posted event reaches onEntityDeletedEvent in this page and in
        // any other registered page. Otherwise the server's msg is shown.
        lifecycleScope.launchWhenStarted {
            showLoading(cancelable = false)
            mViewModel.entityDelete(data)
                .collect {
                    dismissLoading()
                    if (it.ret == 0) {
                        ToastUtils.showShort("档案删除成功")
                        EventBus.getDefault().post(DossierEntityDeletedEvent(data.STATUS, data.UID))
                    } else {
                        ToastUtils.showShort(it.msg)
                    }
                }
        }
    }

    /**
     * Merges this page's counts into the shared object, where a negative local value means
     * "unknown". For example, local count0=5 and count2=-1 give shared count0 5 with count2 kept.
     * The object is changed in place and then assigned back to value so that observers are
     * notified.
     */
    private fun refreshCountInfo() {
        val countInfo = mBedsideEntitiesViewModel.entityCountLiveData.value
            ?: DossierStrokeEntityCountInfo()
        val selfCountInfo = mViewModel.getEntityCountInfo()
        if (selfCountInfo.count0 >= 0) countInfo.count0 = selfCountInfo.count0
        if (selfCountInfo.count2 >= 0) countInfo.count2 = selfCountInfo.count2
        if (selfCountInfo.count4 >= 0) countInfo.count4 = selfCountInfo.count4
        if (selfCountInfo.countAll >= 0) countInfo.countAll = selfCountInfo.countAll
        mBedsideEntitiesViewModel.entityCountLiveData.value = countInfo

    }

    /**
     * Lowers count0, count2 and countAll by one where they are not negative, for example 3 becomes
     * 2, and copies them into the shared info. count4 is left unchanged.
     */
    private fun downCountInfo() {
        val countInfo = mBedsideEntitiesViewModel.entityCountLiveData.value
            ?: DossierStrokeEntityCountInfo()
        val selfCountInfo = mViewModel.getEntityCountInfo()
        if (selfCountInfo.count0 >= 0) {
            selfCountInfo.count0 -= 1
            countInfo.count0 = selfCountInfo.count0
        }

        if (selfCountInfo.count2 >= 0) {
            selfCountInfo.count2 -= 1
            countInfo.count2 = selfCountInfo.count2
        }

        if (selfCountInfo.countAll >= 0) {
            selfCountInfo.countAll -= 1
            countInfo.countAll = selfCountInfo.countAll
        }

        mBedsideEntitiesViewModel.entityCountLiveData.value = countInfo

    }

    private fun initData() {
        // Registration follows the view, not the fragment, because onDestroyView unregisters.
        EventBus.getDefault().register(this)
        // Each list emission replaces the rows, passes on whether more pages exist, updates the
        // shared counts and allows the empty view.
        mViewModel.strokeListLiveData.observe(viewLifecycleOwner, {
            setListData(it)
            refreshCountInfo()
            viewEntityList.setUseEmpty(true)
        })

        // The refresh state only ends the pull-to-refresh animation, marking success or failure;
        // the rows come from strokeListLiveData.
        mViewModel.refreshStateLiveData.observe(viewLifecycleOwner,
            object : MicroStateObserver<GetBedsideListResponseData>() {
                override fun onDataChange(data: GetBedsideListResponseData?) {
                    viewEntityList.finishRefresh(true)
                    viewEntityList.setUseEmpty(true)
                }

                override fun onError(e: Throwable) {
                    viewEntityList.finishRefresh(false)
                    viewEntityList.setUseEmpty(true)
                }
            })

        // A successful load-more ends the same way as a refresh, while an error marks the
        // load-more as failed so that it can be retried from the list.
        mViewModel.loadMoreStateLiveData.observe(viewLifecycleOwner,
            object : MicroStateObserver<GetBedsideListResponseData>() {
                override fun onDataChange(data: GetBedsideListResponseData?) {
                    viewEntityList.finishRefresh(true)
                }

                override fun onError(e: Throwable) {
                    viewEntityList.loadMoreFail()
                }
            })

        // The first load is delayed by status: -100 waits 400 ms, 2 waits 200 ms and any other
        // status loads at once.
        lifecycleScope.launchWhenStarted {
            LogUtils.d("autoRefresh")
            when (mViewModel.status) {
                -100 -> delay(400)
                2 -> delay(200)
                else -> delay(0)
            }
            viewEntityList.autoRefresh()
        }

        // The index says which page's "more filter" changed, and only the page whose mPagerIndex
        // matches takes the bean, reloads and updates its button. Because LiveData replays its
        // latest value, a recreated view receives the last index again.
        mBedsideEntitiesViewModel.moreFilterChangedLiveData.observe(viewLifecycleOwner) { index ->
            if (index != null) {
                LogUtils.d("mPagerIndex:$mPagerIndex, index:$index")
                if (mPagerIndex == index) {
                    mViewModel.mDossierStrokeEntityMoreFilterBean =
                        mBedsideEntitiesViewModel.getFilterBean(index)
                    filterRefresh()
                    setMoreFilterState()
                }
            }
        }

        // Only dataType 1 triggers a reload; null and other values are ignored.
        mBedsideEntitiesViewModel.entityDataChangedLiveData.observe(viewLifecycleOwner) { dataType ->
            if (dataType != null) {
                if (dataType == 1) {
                    // 下拉刷新
                    viewEntityList.autoRefresh()
                }
            }
        }
    }

    /**
     * Returns true at the first non-empty more-filter bean. It needs
     * mDossierStrokeEntityMoreFilterBean to be non-null, because !! throws otherwise; the one call
     * here comes right after that field is assigned.
     */
    private fun isHaveMoreFilter(): Boolean {
        if (mViewModel.mDossierStrokeEntityMoreFilterBean!!.mSexSelectFilterBean.isEmpty().not())
            return true
        if (mViewModel.mDossierStrokeEntityMoreFilterBean!!.mAgeSelectFilterBean.isEmpty().not())
            return true
        if (mViewModel.mDossierStrokeEntityMoreFilterBean!!.mInHospitalSelectFilterBean.isEmpty().not())
            return true
        if (mViewModel.mDossierStrokeEntityMoreFilterBean!!.mOutHospitalSelectFilterBean.isEmpty().not())
            return true
        if (mViewModel.mDossierStrokeEntityMoreFilterBean!!.mTreatmentTypeSelectFilterBean.isEmpty().not())
            return true
        if (mViewModel.mDossierStrokeEntityMoreFilterBean!!.mReportSelectFilterBean.isEmpty().not())
            return true
        if (mViewModel.mDossierStrokeEntityMoreFilterBean!!.mClinicianNameFilterBean.isEmpty().not())
            return true
        if (mViewModel.mDossierStrokeEntityMoreFilterBean!!.mClinicTimeFilterBean.isEmpty().not())
            return true
        if (mViewModel.mDossierStrokeEntityMoreFilterBean!!.mRiskFilterBean.isEmpty().not())
            return true
        if (mViewModel.mDossierStrokeEntityMoreFilterBean!!.mHazardFilterBean.isEmpty().not())
            return true
        return false
    }

    /**
     * The button's label and color show whether any "more filter" is active.
     */
    private fun setMoreFilterState() {
        if (isHaveMoreFilter()) {
            tvMoreFilter.text = getString(R.string.do_have_filter)
            tvMoreFilter.setTextColor(ContextCompat.getColor(requireContext(), R.color.do_color_primary))
        } else {
            tvMoreFilter.text = getString(R.string.do_filter)
            tvMoreFilter.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.do_text_black
                )
            )
        }
    }

    /**
     * mCanLoadMore is read at this moment, so it must already reflect the page that produced this
     * list.
     */
    private fun setListData(list: List<DossierStrokeEntity>) {
        viewEntityList.setList(list, mViewModel.mCanLoadMore)
    }


    /**
     * Covers every filter entry point, including the "more filter" button, through its
     * clickability.
     */
    private fun setFilterUsable(usable: Boolean) {
        mainDiagFilter.setUsable(usable)
        filterHaveSurgery.setUsable(usable)
        orderInHospitalTime.setUsable(usable)
        orderCreateEntityTime.setUsable(usable)
        tvMoreFilter.isClickable = usable
    }

    /**
     * Only the page with status 0 reloads when a patient is created; other pages ignore the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPatientCreateEvent(event: DossierPatientCreateEvent) {
        if (mViewModel.status == 0) {
            lifecycleScope.launchWhenStarted {
                viewEntityList.autoRefresh()
            }
        }
    }

    /**
     * Every registered page tries to remove the row whose UID matches the event, so a deletion
     * started in one page also clears it from the others.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEntityDeletedEvent(event: DossierEntityDeletedEvent) {
        lifecycleScope.launchWhenStarted {
            viewEntityList.deleteItem(event.caseUID)
        }
    }

    /**
     * Unregisters before the view is torn down, matching the register call in initData.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }



}
