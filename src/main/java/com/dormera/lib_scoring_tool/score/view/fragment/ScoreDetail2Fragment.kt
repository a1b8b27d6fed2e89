/*
 * Shows a scoring report: a title, the patient's profile fields, report metadata, a result string
 * and, when score items exist, a list of question items with a total score. The activity-scoped
 * ScoreToolViewModel holds the shared LiveData that the views render. The fragment-scoped
 * ScoreDetailViewModel fetches the score detail and hands the entity to
 * ScoreToolViewModel.setScoreResult, and it also reports loading state. initFragment must run
 * findView before initView and initData, because both touch lateinit views. The flag mIsLoadDetail
 * allows one fetch until a successful return from the patient-modify screen clears it.
 */
package com.dormera.lib_scoring_tool.score.view.fragment

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.model.getSTCaseSourceStr
import com.dormera.lib_scoring_tool.model.getSTEducationStr
import com.dormera.lib_scoring_tool.model.getSTMarriageStr
import com.dormera.lib_scoring_tool.model.getSTOccupStr
import com.dormera.lib_scoring_tool.model.getSexStr
import com.dormera.lib_scoring_tool.model.response.ScoreResponseData
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.patient.view.STModifyPatientActivity
import com.dormera.lib_scoring_tool.score.adapter.ScoreDetail2RVAdapter
import com.dormera.lib_scoring_tool.score.viewmodel.ScoreDetailViewModel
import com.dormera.lib_scoring_tool.score.viewmodel.ScoreToolViewModel
import com.dormera.lib_scoring_tool.util.InjectorUtils
import com.dormera.lib_scoring_tool.util.TimeUtil
import com.dormera.lib_scoring_tool.widget.ScoreDetail2Footer
import com.dormera.lib_scoring_tool.widget.ScoreDetail2Header
import com.dormera.lib_scoring_tool.widget.ScoreToolbarView

/**
 *	@Description: 评分 - 评分报告
 */
class ScoreDetail2Fragment : BaseFragment() {

    /**
     * Bound in findView; reading any of these before initFragment runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolbarView: ScoreToolbarView
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var tvTitle: TextView
    private lateinit var tvModifySwitch: TextView
    private lateinit var tvSerialNumber: TextView
    private lateinit var tvPersonName: TextView
    private lateinit var tvPersonSex: TextView
    private lateinit var tvPersonAge: TextView
    private lateinit var tvPersonMaritalStatus: TextView
    private lateinit var tvSource: TextView
    private lateinit var tvPersonJob: TextView
    private lateinit var tvEducation: TextView
    private lateinit var tvScoreResult: TextView
    private lateinit var rvScoreDetail: RecyclerView
    private lateinit var tvEvaluationTime: TextView
    private lateinit var tvUUName: TextView
    private lateinit var tvTotalScore: TextView
    private lateinit var tvTotalScoreLabel: TextView
    private lateinit var tvEvaluationPerson: TextView

    /**
     * Nullable and accessed with ?., so initDebug does nothing if the layout has no such view.
     */
    private var ivDebug: ImageView? = null
    private var tvDebug: TextView? = null

    /**
     * Created with the fragment instance rather than with its view, so the same adapter is
     * reattached whenever the view is rebuilt; onStart logs its hash to show this.
     */
    private val mAdapter = ScoreDetail2RVAdapter()

    /**
     * Assigned in initView; the question-items observer later passes it the totals.
     */
    private lateinit var mScoreDetailFooter: ScoreDetail2Footer

    // 从其他Fragment传入到依赖到Fragment中
    private val mArgs: ScoreDetail2FragmentArgs by navArgs()
    /**
     * Scoped to the activity, so its state is shared with the other fragments of that activity.
     */
    private val mScoreToolViewModel: ScoreToolViewModel by activityViewModels()

    /**
     * The factory runs on first access and reads formId and entityId at that moment; a null
     * entityId becomes an empty string.
     */
    private val mScoreDetailViewModel: ScoreDetailViewModel by viewModels {
        InjectorUtils.provideScoreDetailViewModelFactory(
            mScoreToolViewModel.formId,
            mScoreToolViewModel.entityId ?: ""
        )
    }

    override fun layoutId(): Int = R.layout.fragment_score_detail_2

    /**
     * findView must come first: initView and initData dereference the lateinit views it assigns.
     */
    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        LogUtils.d("onViewCreated")
        findView(view)
        initView()
        initData()
    }

    private fun findView(root: View) {
        toolbarView = root.findViewById(R.id.toolbar_view)
        tvTitle = root.findViewById(R.id.tv_score_title)
        tvModifySwitch = root.findViewById(R.id.tv_modify_switch)
        tvSerialNumber = root.findViewById(R.id.tv_serial_number)
        tvPersonName = root.findViewById(R.id.tv_person_name)
        tvPersonSex = root.findViewById(R.id.tv_person_sex)
        tvPersonAge = root.findViewById(R.id.tv_person_age)
        tvPersonMaritalStatus = root.findViewById(R.id.tv_person_marital_status)
        tvSource = root.findViewById(R.id.tv_source)
        tvPersonJob = root.findViewById(R.id.tv_person_job)
        tvEducation = root.findViewById(R.id.tv_education)
        tvScoreResult = root.findViewById(R.id.tv_score_result)
        rvScoreDetail = root.findViewById(R.id.rv_score_detail)
        tvEvaluationTime = root.findViewById(R.id.tv_evaluation_time)
        tvUUName = root.findViewById(R.id.tv_uu_name)
        tvTotalScore = root.findViewById(R.id.tv_total_score)
        tvTotalScoreLabel = root.findViewById(R.id.tv_total_score_label)
        tvEvaluationPerson = root.findViewById(R.id.tv_evaluation_person)
        nestedScrollView = root.findViewById(R.id.nested_scroll_view)

        tvDebug = root.findViewById(R.id.tv_debug)
        ivDebug = root.findViewById(R.id.iv_debug)
    }

    private fun initToolbar() {

        toolbarView.apply {
            setToolbarBgColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.st_bg_sore_status_bar
                )
            )
            setOnBack {
                // popBackStack returns false when nothing is left to pop, as when this is the
                // start destination; the activity is then finished instead.
                if (!findNavController().popBackStack()) {
                    requireActivity().finish()
                }
            }
        }
    }

    private fun initView() {
        initToolbar()
        // The score section stays hidden until question items arrive and isHaveScoreItem confirms
        // there are scores.
        setScoreUIState(false)

        val headerView = ScoreDetail2Header(requireActivity())
        mScoreDetailFooter = ScoreDetail2Footer(requireActivity())
        mAdapter.setHeaderView(headerView)
        mAdapter.setFooterView(mScoreDetailFooter)

        rvScoreDetail.layoutManager = LinearLayoutManager(requireActivity())
        rvScoreDetail.adapter = mAdapter
        // The list scrolls as part of the enclosing NestedScrollView rather than on its own.
        rvScoreDetail.isNestedScrollingEnabled = false
        // Tapping a question of the report modifies the score.
        mAdapter.setOnItemClickListener { _, _, _ -> navigationToScore() }

        tvModifySwitch.setOnClickListener {
            startModifyPatient()
        }

        initDebug()
    }

    private fun initDebug() {
        tvDebug?.visibility = View.GONE
    }

    private fun modifySuccessfulObserver() {
        // Reads the "MODIFY_SUCCESSFUL" key from the current back stack entry's savedStateHandle.
        // The observer is bound to that entry's lifecycle, not to the view's lifecycle.
        findNavController().currentBackStackEntry?.let {
            it.savedStateHandle.getLiveData<Boolean>("MODIFY_SUCCESSFUL")
                .observe(it) { success ->
                    if (success) {
                    }
                }
        }
    }

    private fun loadScoreDetail() {
        // Guard against repeated fetches; onActivityResult clears the flag to force a reload.
        if (mIsLoadDetail) {
            LogUtils.d("loadScoreDetail mIsLoadDetail: $mIsLoadDetail")
            return
        }
        mIsLoadDetail = true
        // A response with a null dataEntity shows a failure toast; otherwise the entity goes into
        // the shared view model.
        mScoreDetailViewModel.getScoreDetail { resp ->
            if (resp.dataEntity == null) {
                ToastUtils.showShort("获取数据失败")
            } else {
                mScoreToolViewModel.setScoreResult(resp.dataEntity!!)
            }
        }
    }

    private fun startModifyPatient() {
        // 修改档案资料状态
        val patient = mScoreToolViewModel.patient!!
        // The result comes back through onActivityResult under REQUEST_CODE_MODIFY_PATIENT.
        STModifyPatientActivity.start(this, patient, REQUEST_CODE_MODIFY_PATIENT)
    }

    private fun navigationToScore() {
        if (TextUtils.isEmpty(mScoreToolViewModel.entityId)) {
            ToastUtils.showShort("未获取到档案ID")
        } else {

            // Passes true, the entity id and an empty string to the score destination; entityId
            // was checked non-empty just above, so !! holds.
            val action =
                ScoreDetail2FragmentDirections.actionScoreDetail2FragmentToScoreFragment(
                    true,
                    mScoreToolViewModel.entityId!!,
                    ""
                )
            findNavController().navigate(action)
        }
    }

    private fun initData() {

        // With no entity id, the activity finishes and no observers are registered.
        if (TextUtils.isEmpty(mScoreToolViewModel.entityId)) {
            ToastUtils.showShort("未获取到档案ID.")
            requireActivity().finish()
            return
        }

        // 修改成功
        modifySuccessfulObserver()

        mScoreToolViewModel.scoreInfoItemLiveData.observe(
            viewLifecycleOwner
        ) {
            // A null info item still yields the bare "报告" suffix as the title.
            tvTitle.text = "${it?.nameZh ?: ""}报告"
        }
        mScoreToolViewModel.patientLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                tvPersonName.text = it.patient_name
                tvPersonSex.text = it.getSexStr()
                // An age of "35" renders as "35岁"; an empty or null age renders blank.
                tvPersonAge.text = if (TextUtils.isEmpty(it.age)) "" else "${it.age}岁"
                tvPersonMaritalStatus.text = it.getSTMarriageStr()
                tvSource.text = it.getSTCaseSourceStr()
                tvPersonJob.text = it.getSTOccupStr()
                tvEducation.text = it.getSTEducationStr()
            }
        }
        mScoreToolViewModel.scoreResultItemsLiveData.observe(viewLifecycleOwner) {
            it?.let {
                val resultStr = mScoreDetailViewModel.getScoreResultString(it)
                LogUtils.d("scoreResultString:$resultStr")

                tvScoreResult.text = resultStr
            }
        }
        mScoreToolViewModel.scoreResponseDataLiveData.observe(viewLifecycleOwner) { data ->
            data?.let {
                // STTime is passed through TimeUtil.string2String, even when stData is null.
                tvEvaluationTime.text = TimeUtil.string2String(it.stData?.STTime)

                tvSerialNumber.text = it.stData?.STReportId
                tvUUName.text = it.stData?.STUUName
                tvEvaluationPerson.text = it.stData?.STUser
            }
        }
        mScoreToolViewModel.parseFormDesignResultLiveData.observe(viewLifecycleOwner) {
            LogUtils.d("parseFormDesignResultLiveData code:${it.code}, isSetData:${mArgs.isSetData}")

            // The detail is fetched only after form parsing succeeds (code >= 0) and only when
            // isSetData is false, meaning data was not already supplied.
            if (it.code >= 0 && !isSetData()) {
                loadScoreDetail()
            }
        }

        mScoreDetailViewModel.scoreDetailStateLiveData.observe(
            viewLifecycleOwner,
            object : MicroStateObserver<ScoreResponseData>() {
                // The loading indicator appears when the fetch starts. onDataChange and onError
                // both dismiss it.
                override fun onStart() {
                    LogUtils.d("scoreDetailStateLiveData onDataChange showLoading")
                    showLoading()
                }

                override fun onDataChange(data: ScoreResponseData?) {
                    // Dismissal is deferred until the lifecycle is at least CREATED.
                    lifecycleScope.launchWhenCreated {
                        dismissLoading()
                    }
                    LogUtils.d("scoreDetailStateLiveData onDataChange dismissLoading")
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    ToastUtils.showShort(e?.message ?: "获取数据失败.")
                }
            })

        mScoreToolViewModel.scoreDetail2QuestionItemsLiveData.observe(viewLifecycleOwner) {
            // If there are no score items, the list and totals are left untouched and the section
            // is hidden.
            var haveScoreItem = mScoreToolViewModel.isHaveScoreItem()
            if (haveScoreItem) {
                LogUtils.d("getScoreDetail2QuestionItemsLiveData setItemList")
                mAdapter.setItemList(it)

                // A totalScore of 18 shows "18分" in the header; the footer receives both the score
                // and the maximum.
                mScoreDetailFooter.setTotalScore(it.totalScore, it.totalMaxScore)
                tvTotalScore.text = "${it.totalScore}分"
            }
            setScoreUIState(haveScoreItem)
        }
    }

    private fun isSetData(): Boolean {
        // The saved-state key is absent unless something on the back stack sets it; it then
        // defaults to 0.
        var modifyIsSetData =
            findNavController().currentBackStackEntry?.savedStateHandle?.get<Int>("MODIFY_IS_SET_DATA")
                ?: 0
        // && binds tighter than ||. With 0 the result equals mArgs.isSetData; with 2 it is false;
        // with any other value, such as 1, it is true.
        val isSetData =
            mArgs.isSetData && modifyIsSetData == 0 || modifyIsSetData != 2 && modifyIsSetData != 0
        return isSetData
    }

    private fun setScoreUIState(isShow: Boolean) {
        if (isShow) {
            tvTotalScoreLabel.visibility = View.VISIBLE
            tvTotalScore.visibility = View.VISIBLE
            rvScoreDetail.visibility = View.VISIBLE
        } else {
            tvTotalScoreLabel.visibility = View.GONE
            tvTotalScore.visibility = View.GONE
            rvScoreDetail.visibility = View.GONE
        }
    }

    /**
     * Only tablets react. Portrait and landscape both navigate to the transparent destination;
     * other orientations do nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.d("onConfigurationChanged")
        if (DeviceUtils.isTablet()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                switchOrientationRefresh()
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                switchOrientationRefresh()
            }
        }
    }

    private fun switchOrientationRefresh() {
        val action =
            ScoreDetail2FragmentDirections.actionScoreDetail2FragmentToTransparentFragment()
        findNavController().navigate(action)
    }

    /**
     * Pairs with STModifyPatientActivity.start in startModifyPatient; the deprecation warning of
     * the Fragment result API is suppressed.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_MODIFY_PATIENT) {
            // 刷新数据
            mIsLoadDetail = false
            LogUtils.d("onActivityResult loadScoreDetail")
            loadScoreDetail()
        }
    }

    override fun onStart() {
        super.onStart()
        // Logging both hashes lets a reader compare adapter and fragment instances across
        // restarts.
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

    /**
     * Starts false for each fragment instance, so a recreated fragment fetches again once parsing
     * succeeds.
     */
    private var mIsLoadDetail = false

    companion object {
        /**
         * Matched in onActivityResult to recognise the patient-modify result.
         */
        private const val REQUEST_CODE_MODIFY_PATIENT = 10
    }
}
