/*
 * Shows one page of follow-up task rows for a single status, and lets the user open an entry form
 * for a row or extend an overdue row's validity date. initFragment reads the status, the pager
 * index and a JSON scheduled-time filter from the arguments into the page's own view model before
 * anything is loaded, since status and filter shape the request and the start-up delay. The list
 * widget's adapter callbacks drive refresh and load-more through that view model, and its LiveData
 * results fill the list and are merged into counts held by the activity-wide view model. The
 * activity view model also pushes filter changes keyed by pager index, and an EventBus
 * patient-create event reloads the status-0 page.
 */
package com.dormera.lib_dossier.followup.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityCountInfo
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntityListViewModel
import com.dormera.lib_dossier.entity.model.response.GetBedsideListResponseData
import com.dormera.lib_dossier.entity.widget.DossierEntityListView
import com.dormera.lib_dossier.entity.widget.adapter.EntityListViewAdapter
import com.dormera.lib_dossier.followup.viewmodel.DossierFollowupEntitiesViewModel
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.patient.model.event.DossierPatientCreateEvent
import com.dormera.lib_dossier.util.DossierCalendarUtil
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.widget.DossierBottomDatePickerView
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 随访列表 fragment
 */
class DossierFollowupTaskListFragment : BaseFragment() {

    /**
     * Shared by every page in the activity; it supplies systemId, the merged counts, the per-page
     * filter beans and the change signals observed in initData.
     */
    private val mActivityViewModel: DossierFollowupEntitiesViewModel by activityViewModels()

    /**
     * Scoped to this fragment, so each page keeps its own status, filters and paging, but its
     * factory reads systemId from the activity view model.
     */
    private val mViewModel: DossierStrokeEntityListViewModel by viewModels {
        DossierInjectorUtils.provideDossierStrokeEntityListViewModelFactory(mActivityViewModel.systemId)
    }

    lateinit var viewEntityList: DossierEntityListView

    override fun layoutId(): Int {
        return R.layout.do_fragment_followup_task_list
    }

    /**
     * Order matters: arguments are read before the first refresh is scheduled in initData, and
     * findView must assign viewEntityList before initView touches it.
     */
    @SuppressLint("FragmentLiveDataObserve")
    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        initArgs()
        findView(view)
        initView()
        initData()
    }

    /**
     * Stays -1 when no argument was given; it is matched against the index pushed through
     * moreFilterChangedLiveData.
     */
    private var mPagerIndex = -1

    /**
     * Derived from the scheduled-time filter's minimum, so it blocks opening the entry form for
     * every row on this page, not per row.
     */
    private var isFuture = false

    private fun initArgs() {
        val arguments = arguments
        if (arguments != null) {
            // -100 marks a missing status; that value also selects the 600 ms start-up delay in
            // initData.
            mViewModel.status = arguments.getInt(ARG_STATUS, -100)
            mPagerIndex = arguments.getInt(ARG_PAGER_INDEX, -1)
            var json = arguments.getString(ARG_FOLLOWUP_SCHEDULED_TIME_FILTER_BEAN)
            if (!TextUtils.isEmpty(json)) {
                // A parse or access failure is only logged, leaving the view model's filter and
                // isFuture at their defaults.
                try {
                    val gson = Gson()
                    val filter =
                        gson.fromJson<DossierFilterRangeBean>(
                            json,
                            DossierFilterRangeBean::class.java
                        )
                    // Besides copying the range into the view model, this also recomputes
                    // isFuture.
                    setFollowScheduledFilterTime(filter.minValue, filter.maxValue)
                } catch (e: Exception) {
                    LogUtils.e("ARG_FOLLOWUP_SCHEDULED_TIME_FILTER_BEAN from json error")
                }
            }
        }
    }

    private fun findView(view: View) {
        viewEntityList = view.findViewById(R.id.view_entity_list)
    }

    private fun initView() {
        initListView()
        initListener()
    }

    private fun initListener() {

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
     * Only starts the request; the rows come back through strokeListLiveData and the end of the
     * spinner through refreshStateLiveData.
     */
    private fun refreshList() {
        mViewModel.refreshList()
    }

    private fun loadMoreList() {
        mViewModel.loadMoreList()
    }

    private fun filterRefresh() {
        viewEntityList.autoRefresh()
    }

    private fun setFilterUsable(usable: Boolean) {
    }

    private fun initListView() {
        viewEntityList.setEntityListViewAdapter(object : EntityListViewAdapter() {
            override fun onItemClickListener(position: Int, data: DossierStrokeEntity) {
                // A row whose overtime code is "1" is overdue; tapping it shows a toast that
                // follow-up can no longer be entered.
                if (data.IS_OVERTIME_CODE == "1") {
                    ToastUtils.showShort("该随访已逾期，不能录入随访信息")
                    return
                }
                if (isFuture) {
                    ToastUtils.showShort("未到预定时间，暂时不能随访。")
                    return
                }
                // Passes the row's entity, UID, source case and source type together with the
                // shared systemId to the collect screen.
                DossierStoreEntityCollectActivity.startForResult(
                    requireActivity(),
                    data.ENTITYID,
                    data.UID,
                    mActivityViewModel.systemId,
                    data.SOURCE_CASE_ID,
                    data.SOURCE_TYPE
                )
            }

            override fun onItemChildClickListener(
                position: Int,
                view: View,
                data: DossierStrokeEntity
            ) {
                super.onItemChildClickListener(position, view, data)
                // Only the follow-visit button is handled; other child views fall through to the
                // base adapter behaviour.
                if (view.id == R.id.tv_follow_visit_button) {
                    // For an overdue row the button opens a date picker instead of the entry form,
                    // so the row's validity can be extended.
                    if (data.IS_OVERTIME_CODE == "1") {
                        val dialog = DossierBottomDatePickerView(requireContext(), resources.getString(R.string.do_date_picker_term).toString())
                        dialog.setConfig(1, true, "")
                        dialog.setOnConfirm { s1, s2 ->
                            lifecycleScope.launch {
                                // The loading dialog cannot be dismissed by the user; it closes on
                                // the first emitted result, success or not.
                                showLoading(cancelable = false)
                                // s1 is the date chosen in the picker and is sent with the row's
                                // UID.
                                mViewModel.setValidityBeOverdue(data.UID, s1)
                                    .collect(object : FlowCollector<DossierResultBean<String>> {
                                        override suspend fun emit(value: DossierResultBean<String>) {
                                            dismissLoading()
                                            // Only ret 0 changes the list; any other ret just
                                            // closes the loading dialog with no message.
                                            if (value.ret == 0) {
                                                viewEntityList.let {
                                                    var adapter = it.adapter
                                                    // On success the row with this UID is dropped
                                                    // locally, without reloading the list.
                                                    val index = adapter.data.indexOfFirst { item -> item.UID == data.UID }
                                                    if (index >= 0) {
                                                        adapter.data.removeAt(index)
                                                    }
                                                    adapter.notifyDataSetChanged()
                                                    // After the row is removed, the activity view model
                                                    // is told so it can update its visit-name filter
                                                    // state.
                                                    mActivityViewModel.setFollowupVisitNameSelectFilter()
                                                }
                                            }
                                        }

                                    })
                            }
                        }
                        dialog.setOnComplete {

                        }
                        DossierDialogUtil.showBottomDialog(dialog)
                        return
                    }
                    if (isFuture) {
                        ToastUtils.showShort("未到预定时间，暂时不能随访。")
                        return
                    }
                    DossierStoreEntityCollectActivity.startForResult(
                        requireActivity(),
                        data.ENTITYID,
                        data.UID,
                        mActivityViewModel.systemId,
                        data.SOURCE_CASE_ID,
                        data.SOURCE_TYPE
                    )
                }
            }

            // launchWhenStarted holds the request until the fragment is at least started, so a
            // refresh asked for while stopped runs later.
            override fun onRefresh() {
                lifecycleScope.launchWhenStarted {
                    refreshList()
                }
            }

            override fun onLoadMore() {
                lifecycleScope.launchWhenStarted {
                    loadMoreList()
                }
            }

            // setFilterUsable is empty, so these start and complete hooks currently have no
            // effect.
            override fun onRefreshStart() {
                setFilterUsable(false)
            }

            override fun onRefreshComplete() {
                setFilterUsable(true)
            }
        })
    }

    /**
     * Merges this page's counts into the shared counts: a negative value in the page's info keeps
     * the shared value. Example: page count2 = -1 and shared count2 = 5 leaves 5, while page
     * count0 = 3 overwrites count0 with 3. The shared object is changed in place and then set
     * again so observers are notified.
     */
    private fun refreshCountInfo() {
        var countInfo = mActivityViewModel.entityCountLiveData.value
        if (countInfo == null) {
            countInfo = DossierStrokeEntityCountInfo()
        }
        var countInfo1 = mViewModel.getEntityCountInfo()
        if (countInfo1.count0 >= 0) {
            countInfo.count0 = countInfo1.count0
        }
        if (countInfo1.count2 >= 0) {
            countInfo.count2 = countInfo1.count2
        }
        if (countInfo1.count3 >= 0) {
            countInfo.count3 = countInfo1.count3
        }
        if (countInfo1.count4 >= 0) {
            countInfo.count4 = countInfo1.count4
        }
        if (countInfo1.countAll >= 0) {
            countInfo.countAll = countInfo1.countAll
        }
        if (countInfo1.countUnStart >= 0) {
            countInfo.countUnStart = countInfo1.countUnStart
        }
        if (countInfo1.countPassed >= 0) {
            countInfo.countPassed = countInfo1.countPassed
        }
        if (countInfo1.countNoPass >= 0) {
            countInfo.countNoPass = countInfo1.countNoPass
        }

        mActivityViewModel.entityCountLiveData.value = countInfo
        // The status -1 page also publishes its current row count as today's not-started count.
        if (mViewModel.status == -1) {
            mActivityViewModel.todayUnStartCountLiveData.value = viewEntityList.getDataSize()
        }
    }

    /**
     * Registration here is paired with the unregister in onDestroyView, which keeps the subscriber
     * tied to the view's lifetime.
     */
    private fun initData() {
        // Registration here is paired with unregister in onDestroyView.
        EventBus.getDefault().register(this)

        // Each list emission first replaces the rows, then updates counts from the fresh data,
        // then allows the empty view to show.
        mViewModel.strokeListLiveData.observe(viewLifecycleOwner, Observer {
            setListData(it)
            refreshCountInfo()
            viewEntityList.setUseEmpty(true)
        })
        //静默刷新
        mViewModel.refreshStateLiveData.observe(
            viewLifecycleOwner,
            object : MicroStateObserver<GetBedsideListResponseData>() {
                override fun onDataChange(result: GetBedsideListResponseData?) {
                    viewEntityList.finishRefresh(true)
                    viewEntityList.setUseEmpty(true)
                }

                override fun onError(t: Throwable) {
                    viewEntityList.finishRefresh(false)
                    viewEntityList.setUseEmpty(true)
                }
            })
        // 上拉刷新
        mViewModel.loadMoreStateLiveData.observe(
            viewLifecycleOwner,
            object : MicroStateObserver<GetBedsideListResponseData>() {
                override fun onDataChange(result: GetBedsideListResponseData?) {
                    viewEntityList.finishRefresh(true)
                }

                override fun onError(t: Throwable) {
                    viewEntityList.loadMoreFail()
                }
            })

        // 按状态错开首次自动刷新的时间
        lifecycleScope.launchWhenStarted {
            LogUtils.d("autoRefresh")
            // Staggers each page's first load by status so pages created together do not all
            // request at once: status 0 waits 200 ms, 2 waits 400 ms, -100 waits 600 ms and any
            // other status starts at once.
            delay(
                when (mViewModel.status) {
                    0 -> {
                        200
                    }
                    2 -> {
                        400
                    }
                    -100 -> {
                        600
                    }
                    else -> {
                        0
                    }
                }
            )
            viewEntityList.autoRefresh()
        }

        mActivityViewModel.moreFilterChangedLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                LogUtils.d("mPagerIndex:$mPagerIndex, index:$it")
                // Every page observes the same LiveData, so only the page whose index matches
                // takes the new filter bean and reloads.
                if (mPagerIndex == it) {
                    mViewModel.mDossierStrokeEntityMoreFilterBean = mActivityViewModel.getFilterBean(it)
                    filterRefresh()
                }
            }
        })
        mActivityViewModel.entityDataChangedLiveData.observe(viewLifecycleOwner, Observer {
            // Only the value 1 triggers a reload; null or other values are ignored.
            if (it != null && it == 1) {
                viewEntityList.autoRefresh()
            }
        })
    }

    /**
     * Callable from outside; the reload waits until the fragment is resumed.
     */
    fun autoRefresh() {
        lifecycleScope.launchWhenResumed {
            viewEntityList.autoRefresh()
        }
    }

    private fun setListData(list: List<DossierStrokeEntity>) {
        // mCanLoadMore tells the widget whether to keep offering load-more after these rows.
        viewEntityList.setList(list, mViewModel.mCanLoadMore)
    }

    fun setFollowScheduledFilterTime(minValue: String, maxValue: String) {
        mViewModel.mFollowupScheduledTimeFilterBean.minValue = minValue
        mViewModel.mFollowupScheduledTimeFilterBean.maxValue = maxValue

        // A range whose minimum lies in the future marks every row on this page as not yet due.
        isFuture = DossierCalendarUtil.isFutureByUtcDate(minValue);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPatientCreateEvent(event: DossierPatientCreateEvent) {
        // Only the status-0 page reacts to a new patient, and it reloads once it is started.
        if (mViewModel.status == 0) {
            lifecycleScope.launchWhenStarted {
                viewEntityList.autoRefresh()
            }
        }
    }

    override fun onDestroyView() {
        // Unregistering before super keeps events from reaching a fragment whose view is being
        // torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    companion object {
        private const val ARG_STATUS = "status"
        private const val ARG_PAGER_INDEX = "pagerIndex"
        private const val ARG_FOLLOWUP_SCHEDULED_TIME_FILTER_BEAN =
            "followupScheduledTimeFilterBean"

        /**
         * Builds a page with its status, pager index and optional scheduled-time range, stored in
         * the arguments read by initArgs.
         */
        fun newInstance(
            status: Int,
            pagerIndex: Int,
            followupScheduledTimeFilterBean: DossierFilterRangeBean? = null
        ): DossierFollowupTaskListFragment {
            val fragment = DossierFollowupTaskListFragment()
            val args = Bundle()
            args.putInt(ARG_STATUS, status)
            args.putInt(ARG_PAGER_INDEX, pagerIndex)
            val gson = Gson()
            // The range is always stored as JSON text, even when no bean was passed, and initArgs
            // turns it back into a DossierFilterRangeBean.
            args.putString(
                ARG_FOLLOWUP_SCHEDULED_TIME_FILTER_BEAN,
                gson.toJson(followupScheduledTimeFilterBean)
            )
            fragment.arguments = args
            return fragment
        }
    }
}
