/*
 * Searches follow-up task entries by patient name or ID-card number, then lets the user open an
 * entry for data collection or set a new validity for an overdue one. A search goes through the
 * view model. Its list LiveData fills a paged adapter, and its search state LiveData shows or
 * dismisses the loading dialog and reopens the mCanSearch gate. An entry's follow-up button either
 * opens a date picker for an overdue entry, or applies today's scheduled-time filter and then
 * opens the collect screen. When the collect screen returns RESULT_OK, the search runs again.
 * Touching outside the focused text field hides the soft keyboard.
 */
package com.dormera.lib_dossier.followup.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.Gson
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.entity.model.response.GetBedsideListResponseData
import com.dormera.lib_dossier.entity.widget.adapter.DossierEntityListAdapter
import com.dormera.lib_dossier.followup.viewmodel.DossierFollowupTaskSearchViewModel
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.lib_dossier.patient.model.PatientSearchBean
import com.dormera.lib_dossier.util.DossierCalendarUtil
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.widget.DossierBottomDatePickerView
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_dossier.widget.DossierLoadView
import com.dormera.lib_form_collect.util.FCDateTimeUtil
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.setStatusBar
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class DossierFollowupTaskSearchActivity : BaseNoBindingActivity() {

    private lateinit var ivBack: ImageView
    private lateinit var etPatientSearch: EditText
    private lateinit var tvSearch: TextView
    private lateinit var rvPatientSearch: RecyclerView

    /**
     * The factory reads the system id extra that start() puts in the intent, so launching this
     * screen without that extra throws on the first access of mViewModel.
     */
    internal val mViewModel: DossierFollowupTaskSearchViewModel by viewModels {
        DossierInjectorUtils.provideDossierFollowupTaskSearchViewModelFactory(
            intent.getStringExtra(EXTRA_SYSTEM_ID)!!
        )
    }

    private lateinit var mAdapter: DossierEntityListAdapter
    private lateinit var loadView: DossierLoadView

    //搜索无响应点击
    private var mCanSearch = true

    override fun layoutId(): Int {
        return R.layout.do_activity_patient_search
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        findView()
        initView()
        initData()

        KeyboardUtils.showSoftInput()
    }

    private fun findView() {
        ivBack = findViewById(R.id.iv_back)
        etPatientSearch = findViewById(R.id.et_search)
        tvSearch = findViewById(R.id.tv_search)
        rvPatientSearch = findViewById(R.id.rv_search)
    }

    private fun initView() {
        setStatusBar(
            this@DossierFollowupTaskSearchActivity,
            false,
            R.color.do_toolbar_bg,
            true
        )

        etPatientSearch.isFocusable = true
        etPatientSearch.isFocusableInTouchMode = true
        etPatientSearch.requestFocus()

        loadView = DossierLoadView()

        initRV()

        initListener()
    }

    private fun initData() {
        // initRV turns the empty view off and it is turned on only here, so no empty placeholder
        // appears before the first result arrives.
        mViewModel.patientListLiveData.observe(this, {
            setListData(it)
            mAdapter.isUseEmpty = true
        })
        mViewModel.searchStateLiveData.observe(this,
            object : MicroStateObserver<GetBedsideListResponseData>() {
                override fun onStart() {
                    showLoading()
                }

                // Both success and error close the loading dialog and reopen the search gate;
                // without this reset no later search could start.
                override fun onDataChange(data: GetBedsideListResponseData?) {
                    dismissLoading()
                    mCanSearch = true
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    mCanSearch = true
                }
            })
        mViewModel.loadMoreStateLiveData
            .observe(this, object : MicroStateObserver<GetBedsideListResponseData>() {
                // Marks the load-more footer as failed, so the adapter stops showing it as
                // loading.
                override fun onError(e: Throwable) {
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            })
    }

    private fun initRV() {
        rvPatientSearch.overScrollMode = View.OVER_SCROLL_NEVER
        mAdapter = DossierEntityListAdapter()

        // Custom footer whose count and info are filled by setListData when paging ends.
        mAdapter.loadMoreModule.loadMoreView = loadView
        rvPatientSearch.layoutManager = LinearLayoutManager(this)
        rvPatientSearch.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (LimitClickUtil.isFastCLick(rvPatientSearch.hashCode())) {
                return@setOnItemClickListener
            }
            startDossierStoreEntityCollectActivity(position)
        }
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {

            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.tv_follow_visit_button -> {
                        // Rows are read as DossierStrokeEntity, the type that setListData puts
                        // into the adapter.
                        val entity = mAdapter.data[position] as DossierStrokeEntity
                        // A code of "1" marks the entry overdue, so instead of opening collection
                        // the user picks a new validity date, which is sent for this entry's UID.
                        if (entity.IS_OVERTIME_CODE == "1") {
                            //已过期，设置有效期
                            val title =
                                resources.getString(R.string.do_date_picker_term)
                            val datePicker =
                                DossierBottomDatePickerView(
                                    this@DossierFollowupTaskSearchActivity,
                                    title
                                )
                            datePicker.setConfig(1, true, "")
                            datePicker.setOnConfirm { value, label ->
                                lifecycleScope.launch {
                                    // The dialog cannot be cancelled by the user and is dismissed
                                    // on each value the update flow emits.
                                    showLoading(cancelable = false)
                                    mViewModel.setValidityBeOverdue(entity.UID, value)
                                        .collect {
                                            dismissLoading()
                                        }
                                }
                            }
                            datePicker.setOnComplete { }
                            DossierDialogUtil.showBottomDialog(datePicker)
                        } else {
                            var jsonData =
                                getTodayScheduleRangeTime()
                            if (!TextUtils.isEmpty("$jsonData")) {
                                try {
                                    val bean = Gson().fromJson(
                                        "$jsonData",
                                        DossierFilterRangeBean::class.java
                                    )
                                    // This has to run before the start call below, because it sets
                                    // isFuture, which that method reads to block entries scheduled
                                    // later than now.
                                    setFollowScheduledFilterTime(
                                        bean.minValue,
                                        bean.maxValue
                                    )
                                } catch (e: Exception) {
                                    LogUtils.e("ARG_FOLLOWUP_SCHEDULED_TIME_FILTER_BEAN from json error")
                                }
                            }
                            startDossierStoreEntityCollectActivity(position)
                        }

                    }
                    else -> {
                    }
                }
            }

        })
        mAdapter.setEmptyView(DossierEmptyDataView(this))
        mAdapter.isUseEmpty = false
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 开始随访录入界面
     */
    private fun startDossierStoreEntityCollectActivity(position: Int) {
        // Checks run in this order: the overdue code "1", then a scheduled time that
        // utc2TimeMillis turns into a negative value, then isFuture. Each failed check shows a
        // toast and returns without starting collection.
        val entity = mAdapter.data[position] as DossierStrokeEntity
        if (entity.IS_OVERTIME_CODE == "1") {
            ToastUtils.showShort("该随访已逾期，不能录入随访信息")
            return
        }
        if (FCDateTimeUtil.utc2TimeMillis(entity.FOLLOW_VISIT_SCHEDULED_TIME) < 0) {
            ToastUtils.showShort("未知的预定时间")
            return
        }
        // isFuture holds the result of the last setFollowScheduledFilterTime call. The plain row
        // click does not refresh it, so it stays false until the follow-up button path has run
        // once.
        if (isFuture) {
            ToastUtils.showShort("未到预定时间，暂时不能随访。")
            return
        }
        // The screen is started for a result; onActivityResult runs the search again when it
        // reports RESULT_OK.
        DossierStoreEntityCollectActivity.startForResult(
            this,
            entity.ENTITYID,
            entity.UID,
            mViewModel.systemId,
            entity.SOURCE_CASE_ID,
            entity.SOURCE_TYPE
        )
    }

    private var isFuture = false
    /**
     * Writes both bounds into the view model's filter bean and records whether the lower bound
     * lies in the future.
     */
    fun setFollowScheduledFilterTime(minValue: String, maxValue: String) {
        mViewModel.mFollowupScheduledTimeFilterBean.minValue = minValue
        mViewModel.mFollowupScheduledTimeFilterBean.maxValue = maxValue
        isFuture = DossierCalendarUtil.isFutureByUtcDate(minValue)
    }


    fun getTodayScheduleRangeTime(): DossierFilterRangeBean {
        // The range bean is built with today's last UTC date string as its third argument and
        // empty strings for the others.
        val time = DossierCalendarUtil.getToadyLastUtcDate()
        return DossierFilterRangeBean("", "", time, "")
    }

    private fun initListener() {
        //返回键监听
        ivBack.setOnClickListener {
            finish()
        }

        //点击搜索
        tvSearch.setOnClickListener {
            if (mCanSearch) {
                mCanSearch = false
                doSearch()
            }
        }

        //加载更多
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // The load-more request runs only while the activity is at least started.
            lifecycleScope.launchWhenStarted {
                onLoadMore()
            }
        }

        //点击软件键盘搜索按钮
        etPatientSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (mCanSearch) {
                    mCanSearch = false
                    doSearch()
                }
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun doSearch() {
        KeyboardUtils.hideSoftInput(etPatientSearch)

        val text = etPatientSearch.text

        // Input matching the 15-digit or 18-digit ID card pattern is sent as an ID number query;
        // any other text, including an empty field, is sent as a name query.
        if (RegexUtils.isIDCard15(text) || RegexUtils.isIDCard18(text)) {
            mViewModel.searchInfo = PatientSearchBean("ID_Number_M", text.toString())
        } else {
            mViewModel.searchInfo = PatientSearchBean("Name_L", text.toString())
        }
        // doSearch does not check mCanSearch itself. The button and IME callers check it, while
        // onActivityResult calls doSearch directly.
        mViewModel.getList()

    }

    private fun setListData(list: MutableList<DossierStrokeEntity>?) {
        mAdapter.setList(list)

        // When no further page exists, the footer shows the count and info from getLoadData().
        // Index 0 is parsed as an Int and becomes null if it is not a number; index 1 is used as
        // text. Loading then ends. Otherwise the current page is marked complete so the next page
        // can load.
        if (!mViewModel.mCanLoadMore) {
            loadView.count = (mViewModel.getLoadData()[0] as String?)?.toIntOrNull()
            loadView.info = mViewModel.getLoadData()[1] as String
            mAdapter.loadMoreModule.loadMoreEnd()
        } else {
            mAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    internal fun onLoadMore() {
        lifecycleScope.launchWhenStarted {
            mViewModel.loadMorePatientList()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.run {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // This runs only on ACTION_DOWN. The event is always passed on to super
                    // afterwards, so the touch still reaches its target.
                    if (isShouldHideKeyboard(currentFocus, this)) {
                        KeyboardUtils.hideSoftInput(this@DossierFollowupTaskSearchActivity)
                    }
                }
                else -> {
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // Returns true only when the focused view is an EditText and the touch falls outside its
        // bounds in the window. Example: a field at (40, 100) sized 600 by 80 spans x 40 to 640
        // and y 100 to 180, so a touch at (300, 150) keeps the keyboard and one at (300, 200)
        // hides it. Touches exactly on an edge count as outside, because the comparisons are
        // strict.
        return if (v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        } else {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // After collection succeeds, the list is refreshed with the current search text.
            DossierStoreEntityCollectActivity.BEDSIDE_COLLECT_REQUEST_CODE -> if (resultCode == RESULT_OK) {
                lifecycleScope.launchWhenStarted {
                    doSearch()
                }
            }
            else -> {
            }
        }
    }

    companion object {

        private const val EXTRA_SYSTEM_ID = "systemId"

        /**
         * This is the entry point; the systemId passed here is the value the view model factory
         * reads.
         */
        fun start(context: Context, systemId: String) {
            val intent = Intent(context, DossierFollowupTaskSearchActivity::class.java)
            intent.putExtra(EXTRA_SYSTEM_ID, systemId)
            context.startActivity(intent)
        }

    }
}
