/*
 * Shows a finished assessment report: form title, subject details, result text, a per-question
 * list, assessment time, report number and assessor. Most values arrive through LiveData on the
 * activity-scoped ScoreToolViewModel, so the screen repaints whenever that shared model changes. A
 * fragment-scoped ScoreDetailViewModel fetches the report and hands the entity back to the shared
 * model. Loading starts only after the form design parses with a non-negative code and isSetData
 * decides the data is not already present. A modify switch on the adapter lets a tapped question
 * open the score screen for editing, and a success flag in this back stack entry's saved state
 * turns it off again.
 */
package com.dormera.lib_scoring_tool.score.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.sexStr
import com.dormera.lib_scoring_tool.model.response.ScoreResponseData
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.score.adapter.ScoreDetailRVAdapter
import com.dormera.lib_scoring_tool.score.viewmodel.ScoreDetailViewModel
import com.dormera.lib_scoring_tool.score.viewmodel.ScoreToolViewModel
import com.dormera.lib_scoring_tool.util.InjectorUtils
import com.dormera.lib_scoring_tool.util.ScreenshotUtil
import com.dormera.lib_scoring_tool.util.TimeUtil
import com.dormera.lib_scoring_tool.widget.ScoreToolbarView

class ScoreDetailFragment : BaseFragment() {

    // 标题栏
    private lateinit var toolbarView: ScoreToolbarView

    private lateinit var tvTitle: TextView // 表单标题

    private lateinit var tvModifySwitch: TextView // 修改开关

    private lateinit var tvSerialNumber: TextView // 评估编号

    private lateinit var tvPersonName: TextView // 评估对象名称

    private lateinit var tvPersonSex: TextView // 评估对象性别

    private lateinit var tvPersonAge: TextView // 评估对象年龄

    private lateinit var tvScoreResult: TextView // 评估结果

    private lateinit var rvScoreDetail: RecyclerView // 评估信息详情

    private lateinit var tvEvaluationTime: TextView // 评估时间

    private lateinit var tvUUName: TextView // 评估人名称

    private lateinit var nestedScrollView: NestedScrollView

    // 调试
    private var tvDebug: TextView? = null
    private var ivDebug: ImageView? = null

    /**
     * The adapter is created with the fragment rather than its view, so its list and modifySwitch
     * survive a view rebuild after returning from the score screen.
     */
    private val mAdapter = ScoreDetailRVAdapter()

    private val mArgs: ScoreDetailFragmentArgs by navArgs() // 页面数据

    private val mScoreToolViewModel: ScoreToolViewModel by activityViewModels() // 评分工具公共VM

    /**
     * Built lazily on first access, which in initData comes after the empty entityId check; the
     * factory reads formId and entityId from the shared model at that moment, substituting an
     * empty string for a null entityId.
     */
    private val mScoreDetailViewModel: ScoreDetailViewModel by viewModels {
        val formId = mScoreToolViewModel.formId
        val entityId = mScoreToolViewModel.entityId
        InjectorUtils.provideScoreDetailViewModelFactory(formId, entityId ?: "")
    }

    override fun layoutId(): Int = R.layout.fragment_score_detail

    /**
     * Order matters: views must be bound before initView wires them and before initData's
     * observers write to them.
     */
    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        LogUtils.d("onViewCreated")
        findView(view)
        initView()
        initData()
    }

    private fun findView(view: View) {
        toolbarView = view.findViewById(R.id.toolbar_view) // 初始化标题栏
        tvTitle = view.findViewById(R.id.tv_score_title)
        tvModifySwitch = view.findViewById(R.id.tv_modify_switch)
        tvSerialNumber = view.findViewById(R.id.tv_serial_number)
        tvPersonName = view.findViewById(R.id.tv_person_name)
        tvPersonSex = view.findViewById(R.id.tv_person_sex)
        tvPersonAge = view.findViewById(R.id.tv_person_age)
        tvScoreResult = view.findViewById(R.id.tv_score_result)
        rvScoreDetail = view.findViewById(R.id.rv_score_detail)
        tvEvaluationTime = view.findViewById(R.id.tv_evaluation_time)
        tvUUName = view.findViewById(R.id.tv_uu_name)
        nestedScrollView = view.findViewById(R.id.nested_scroll_view)
        tvDebug = view.findViewById(R.id.tv_debug)
        ivDebug = view.findViewById(R.id.iv_debug)
    }

    // 初始化标题栏
    private fun initToolbar() {
        toolbarView.setToolbarBgColor(
            ContextCompat.getColor(
                requireActivity(), R.color.st_bg_sore_status_bar
            )
        )// 设置toolbar背景色
        toolbarView.setOnBack { // 点击返回
            // popBackStack returns false when this screen is the only destination left, in which
            // case the whole activity is closed instead.
            if (!findNavController().popBackStack()) {
                requireActivity().finish()
            }
        }
    }

    private fun initView() {
        initToolbar()
        // 结果信息初始化
        rvScoreDetail.layoutManager = LinearLayoutManager(requireActivity())
        rvScoreDetail.adapter = mAdapter
        // Turning off nested scrolling lets the enclosing NestedScrollView scroll the list
        // together with the header fields.
        rvScoreDetail.isNestedScrollingEnabled = false

        // 条目点击跳转修改
        mAdapter.setOnModifyClickListener {
            navigationToScore(it)
        }

        // 修改开关初始化
        if (mAdapter.modifySwitch) {
            tvModifySwitch.text = getString(R.string.st_cancel_for_modify)
        } else {
            tvModifySwitch.text = getString(R.string.st_click_for_modify)
        }
        tvModifySwitch.setOnClickListener {
            switchModifyState(!mAdapter.modifySwitch) // 切换修改开关
        }
        initDebug()
    }

    // 初始化调试
    private fun initDebug() {
        // 默认不显示调试按钮，下面的截图点击逻辑不会执行
        tvDebug?.visibility = View.GONE
        return
        tvDebug?.setOnClickListener {
            ivDebug?.visibility = View.GONE
            val shotScrollView = ScreenshotUtil.shotScrollView(nestedScrollView)
            ivDebug?.visibility = View.VISIBLE
            ivDebug?.setImageBitmap(shotScrollView)
        }
    }

    // 切换修改状态
    private fun switchModifyState(isOpen: Boolean) {
        // The adapter's flag is changed first; the label then names the action the next tap would
        // perform.
        mAdapter.modifySwitch = isOpen
        if (isOpen) {
            tvModifySwitch.text = getString(R.string.st_cancel_for_modify)
        } else {
            tvModifySwitch.text = getString(R.string.st_click_for_modify)
        }
    }

    // 修改成功后关闭修改开关
    private fun modifySuccessfulObserver() {
        // The observer's owner is the back stack entry, not the view, so a true value written
        // under MODIFY_SUCCESSFUL while another screen covered this one is delivered once the
        // entry is started again; false leaves modify mode unchanged.
        findNavController().currentBackStackEntry?.let { currentBackStackEntry ->
            currentBackStackEntry.savedStateHandle.getLiveData<Boolean>("MODIFY_SUCCESSFUL")
                .observe(currentBackStackEntry) { success ->
                    if (success) {
                        switchModifyState(false)
                    }
                }
        }
    }

    private fun loadScoreDetail() {
        // The callback receives the response; a null dataEntity shows a failure toast, otherwise
        // the entity is pushed into the shared model, whose LiveData feeds the observers set up in
        // initData.
        mScoreDetailViewModel.getScoreDetail {
            val data = it.dataEntity
            if (data == null) {
                ToastUtils.showShort("获取数据失败")
            } else {
                mScoreToolViewModel.setScoreResult(data)
            }
        }
    }

    // 跳转评分页面进行修改
    private fun navigationToScore(scoreItemBean: FormItemBean) {
        // Without an entity ID there is nothing to edit, so the tap ends after a toast; the
        // non-null assertion below relies on this check.
        if (TextUtils.isEmpty(mScoreToolViewModel.entityId)) {
            ToastUtils.showShort("未获取到档案ID")
            return
        }
        val actionScoreFragment =
            ScoreDetailFragmentDirections.actionScoreDetailFragmentToScoreFragment(
                true, mScoreToolViewModel.entityId!!, scoreItemBean.designData?.identifier ?: ""
            )

        findNavController().navigate(actionScoreFragment)
    }

    private fun initData() {
        // Checked before anything touches mScoreDetailViewModel, so the screen closes instead of
        // building that model with an empty ID.
        if (TextUtils.isEmpty(mScoreToolViewModel.entityId)) {
            ToastUtils.showShort("未获取到档案ID.")
            requireActivity().finish()
            return
        }

        // 初始化修改成功观察者
        modifySuccessfulObserver()

        mScoreToolViewModel.scoreInfoItemLiveData.observe(viewLifecycleOwner) {
            // A null info item still yields a title made of the suffix alone.
            tvTitle.text = "${it?.nameZh ?: ""}报告"
        }
        mScoreToolViewModel.patientLiveData.observe(viewLifecycleOwner) {
            it?.let {
                tvPersonName.text = it.patient_name
                tvPersonSex.text = it.sexStr
                // An empty age shows nothing rather than a bare suffix.
                tvPersonAge.text = if (TextUtils.isEmpty(it.age)) "" else "${it.age}岁"
            }
        }
        mScoreToolViewModel.scoreResultItemsLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                val result =
                    mScoreDetailViewModel.getScoreResultString(it)
                LogUtils.d("scoreResultString:$result")
                tvScoreResult.text = result
            }
        }
        mScoreToolViewModel.scoreResponseDataLiveData.observe(viewLifecycleOwner) {
            it?.let {
                tvEvaluationTime.text = TimeUtil.string2String(it.stData?.STTime)
                tvSerialNumber.text = it.stData?.STReportId
                tvUUName.text = it.stData?.STUUName
            }
        }

        mScoreToolViewModel.parseFormDesignResultLiveData.observe(viewLifecycleOwner) { parseResult ->
            LogUtils.d("parseFormDesignResultLiveData code:${parseResult.code}, isSetData:${mArgs.isSetData}")
            // A negative code means the form design did not parse, and no report is requested.
            if (parseResult.code >= 0) {
                if (!isSetData()) {
                    loadScoreDetail()
                }
            }
        }
        // Only toggles the loading indicator and reports errors; the fetched data itself reaches
        // the screen through the callback in loadScoreDetail.
        mScoreDetailViewModel.scoreDetailStateLiveData
            .observe(viewLifecycleOwner, object : MicroStateObserver<ScoreResponseData>() {
                override fun onStart() {
                    showLoading()
                }

                override fun onDataChange(data: ScoreResponseData?) {
                    dismissLoading()
                    LogUtils.d("scoreDetailStateLiveData onDataChange")
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    val msg = e?.message ?: "获取数据失败."
                    ToastUtils.showShort(msg)
                }
            })
        mScoreToolViewModel.scoreQuestionItemsLiveData.observe(viewLifecycleOwner) {
            mAdapter.setList(it)
        }
    }

    /**
     * Reads MODIFY_IS_SET_DATA from this entry's saved state, defaulting to 0, and returns true
     * when the report data counts as already present. For example, the isSetData argument true
     * with flag 0 gives true; flag 2, or flag 0 with the argument false, gives false and triggers
     * a load; any other flag value such as 1 gives true.
     */
    private fun isSetData(): Boolean {
        val isSaveData =
            findNavController().currentBackStackEntry?.savedStateHandle?.get<Int>("MODIFY_IS_SET_DATA") ?: 0

        return if (mArgs.isSetData && isSaveData == 0) {
            // 有结果数据, 当前没有保存过数据，不需要加载数据
            true
        } else if (isSaveData == 2 || isSaveData == 0) {
            // 保存过数据或无结果数据，需要加载数据
            false
        } else {
            true
        }
    }

    override fun onStart() {
        super.onStart()
        // Hash codes are logged so the log shows whether the same adapter and fragment instances
        // survive navigation.
        LogUtils.d("onStart mAdapter:${mAdapter.hashCode()}, fragment:${this.hashCode()}")
    }

    override fun onStop() {
        LogUtils.d("onStop")
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d("onDestroy")
    }
}
