/*
 * Drives a paged scoring questionnaire: on creation it reads the navigation arguments, resets the
 * result keys on the previous back-stack entry, binds the views and wires a ViewPager2 whose
 * adapter reports save, next, previous and answer-change events back here. ScoreViewModel holds
 * the answers and sends the add or modify request, while the activity-scoped ScoreToolViewModel
 * supplies the patient, form id, title and shared data helper. Each page change updates the page
 * counter, the progress bar and the canNext gate that the next-step button checks. When the
 * request's result arrives, the fragment either hands a result back and pops, opens the detail
 * screen or finishes the activity, depending on the mode and on isShowDetailWhenScore.
 */
package com.dormera.lib_scoring_tool.score.view.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.app.LibScoringTool
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.response.ScoreResponseData
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.score.adapter.ScoreVP2Adapter2
import com.dormera.lib_scoring_tool.score.viewmodel.ScoreToolViewModel
import com.dormera.lib_scoring_tool.score.viewmodel.ScoreViewModel
import com.dormera.lib_scoring_tool.util.DialogUtil
import com.dormera.lib_scoring_tool.util.FontUtil
import com.dormera.lib_scoring_tool.util.InjectorUtils
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.widget.ScoreToolbarView
import com.dormera.lib_scoring_tool.widget.TabLayoutMediator2
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class ScoreFragment : BaseFragment() {
    override fun layoutId(): Int {
        return R.layout.fragment_score
    }

    private fun initModifyResult() {
        // The handle belongs to the screen that opened this one, so that screen can read the
        // outcome after this fragment pops; it stays null when there is no previous entry, and
        // then every later write is skipped.
        mSavedStateHandle = findNavController().previousBackStackEntry?.savedStateHandle
        // Both keys are reset on entry so the caller never sees a result left over from an earlier
        // visit; navigateToScoreDetail later overwrites them with true and DONE or FAIL.
        mSavedStateHandle?.set(MODIFY_SUCCESSFUL, false)
        mSavedStateHandle?.set(MODIFY_IS_SET_DATA, MODIFY_IS_SET_DATA_NOT)
    }

    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        // Arguments must be copied into the view model before initView, because initVP reads
        // isModifyMode from it.
        initArgs()
        initModifyResult()

        findView(view)
        initView()
        initData()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.d("onConfigurationChanged")
    }

    private fun switchOrientationRefresh() {
        unBindVPAndTabLayout()

        findNavController().navigate(ScoreFragmentDirections.actionScoreFragmentToTransparentFragment())
    }

    private fun initArgs() {
        mScoreViewModel.isModifyMode = mArgs.isModifyMode
        mScoreViewModel.entityId = mArgs.entityId
        mScoreViewModel.showIdentifier = mArgs.showIdentifier

        // Modify mode needs an entity id to edit; without one a toast is shown and the screen
        // pops.
        if (mScoreViewModel.isModifyMode && TextUtils.isEmpty(mScoreViewModel.entityId)) {
            ToastUtils.showShort("未获取到档案信息")
            findNavController().popBackStack()
        }
    }

    private val mArgs: ScoreFragmentArgs by navArgs()

    private lateinit var toolbarView: ScoreToolbarView
    private lateinit var scoreProgressbar: ProgressBar
    private lateinit var vpScoreQuestion: ViewPager2
    private lateinit var ivLeft: ImageView
    private lateinit var ivRight: ImageView

    private lateinit var tvCurPage: TextView
    private lateinit var tvTotalPage: TextView
    private lateinit var tvCostTime: TextView

    private fun findView(rootView: View) {
        toolbarView = rootView.findViewById(R.id.toolbar_view)
        scoreProgressbar = rootView.findViewById(R.id.score_progressbar)
        vpScoreQuestion = rootView.findViewById(R.id.vp_score_question)

        tvCostTime = rootView.findViewById(R.id.score_cost_time)

        ivLeft = rootView.findViewById(R.id.iv_left)
        ivRight = rootView.findViewById(R.id.iv_right)
        tvCurPage = rootView.findViewById(R.id.tv_cur_page)
        tvTotalPage = rootView.findViewById(R.id.tv_total_page)
    }


    private fun initView() {

        initToolbar()
        initVP()
        initScoreNavigation()

        // Both arrows start hidden.
        ivLeft.visibility = View.INVISIBLE
        ivRight.visibility = View.INVISIBLE

        ivLeft.setOnClickListener {
            // The bounds checks keep the requested page inside 0..itemCount-1.
            if (curVPPosition > 0) {
                vpScoreQuestion.setCurrentItem(curVPPosition - 1, true)
            }
        }
        ivRight.setOnClickListener {
            if (curVPPosition < vpAdapter.itemCount - 1) {
                vpScoreQuestion.setCurrentItem(curVPPosition + 1, true)
            }
        }

    }

    private fun initToolbar() {
        toolbarView.setToolbarBgColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.ss_color_4f
            )
        )

        // If there is nothing to pop inside this navigation graph, the back button closes the
        // whole activity instead.
        toolbarView.setOnBack {
            if (!findNavController().popBackStack()) {
                requireActivity().finish()
            }
        }
    }

    private fun initScoreNavigation() {

    }

    /**
     * Chooses the request from the mode; its result comes back through addScoreLiveData, which is
     * observed in initData.
     */
    private fun setScoreResultData() {
        if (mScoreViewModel.isModifyMode) {
            mScoreViewModel.modifyScore()
        } else {
            mScoreViewModel.addScore()
        }
    }

    private fun setScoreNavigationPosition(position: Int) {

    }

    private val vpAdapter: ScoreVP2Adapter2 = ScoreVP2Adapter2()

    private fun initVP() {
        vpAdapter.setIsModifyMode(mScoreViewModel.isModifyMode)
        vpAdapter.setOnScoreVPListener(object : ScoreVP2Adapter2.OnScoreVPListener {
            override fun onSaveClick() {
                // generateScore reports problems as negative codes: -1 opens the dialog that jumps
                // to the first unanswered page, -2 and any other negative value show a toast, and
                // only zero or above goes on to submit.
                val generateScore = mScoreViewModel.generateScore()
                if (generateScore == -1) {
                    showToUnCompleteQuestionDialog()
                } else if (generateScore == -2) {
                    ToastUtils.showShort("评分计算失败, 请检查填写的评分内容")
                } else if (generateScore < 0) {
                    ToastUtils.showShort("评分计算失败")
                } else {
                    // Repeated taps are throttled with the adapter's hash code as the key, so a
                    // double tap sends only one add or modify request.
                    if (LimitClickUtil.isFastCLick(vpAdapter.hashCode())) {
                        return
                    }

                    setScoreResultData()
                }
            }

            override fun onNextStepClick() {
                // The gate is cleared after use; onPageSelected then sets it again from the new
                // page's isComplete. On the last page the gate is still cleared but the pager does
                // not move.
                if (curVPPosition <= vpAdapter.itemCount - 1) {
                    // 未完成, 不能点击下一步
                    if (!canNext) {
                        ToastUtils.showShort("请选择或填写内容")
                        return
                    }
                    canNext = false
                    if (curVPPosition != vpAdapter.itemCount - 1) {
                        vpScoreQuestion.setCurrentItem(curVPPosition + 1, true)
                    }
                }
            }

            override fun onPreviousStepClick() {
                if (curVPPosition > 0) {
                    vpScoreQuestion.setCurrentItem(curVPPosition - 1, true)
                }
            }

            override fun onItemDataChanged(scoreItemBean: FormItemBean) {
                lifecycleScope.launchWhenCreated {
                    // The gate follows the edited item at once, so the next-step button reacts to
                    // the current answer without waiting for a page change.
                    canNext = scoreItemBean.isComplete

                    // When the view model says the list must be rebuilt, the edited item's
                    // identifier is stored so that the scoreQuestionItemsLiveData observer can
                    // return to that page after setList; otherwise only the current page is
                    // rebound with the "PAYLOAD_BTN" payload, which avoids a full rebind.
                    val isRefreshList = mScoreViewModel.onItemDataChange(scoreItemBean)
                    LogUtils.d("OnItemDataChanged scoreItemBean: ${scoreItemBean.data}, isRefreshList:$isRefreshList")


                    if (isRefreshList) {
                        scoreItemBean.designData?.identifier?.let {
                            mScoreViewModel.curIdentifier = it
                        }
                    } else {
                        vpAdapter.notifyItemChanged(
                            vpScoreQuestion.currentItem,
                            "PAYLOAD_BTN"
                        )
                    }
                }

            }
        })

        vpScoreQuestion.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // This position is the source for the arrow, previous and next handlers, so it
                // must be updated before anything else here.
                curVPPosition = position
                tvCurPage.text = (position + 1).toString()
                tvTotalPage.text = vpAdapter.itemCount.toString()

                // Every adapter item is expected to be a FormItemBean; a different type would
                // throw here.
                val formItemBean =
                    vpAdapter.getItem(position) as FormItemBean
                canNext = formItemBean.isComplete
                setScoreNavigationPosition(curVPPosition)

                // The integer division truncates, so with 3 pages the steps are 100 / 3 = 33,
                // giving 33 and then 66; the last page is set to 100 directly so that the bar ends
                // full.
                if (position == vpAdapter.itemCount - 1) {
                    scoreProgressbar.progress = 100
                } else {
                    scoreProgressbar.progress =
                        100 / vpAdapter.itemCount * (position + 1)
                }
            }
        })

        // The callbacks are registered before the adapter is attached.
        vpScoreQuestion.adapter = vpAdapter
    }

    private fun showToUnCompleteQuestionDialog() {
        // launchWhenCreated holds the dialog back until the lifecycle is at least CREATED.
        lifecycleScope.launchWhenCreated {
            DialogUtil.showCommonTipDialog(
                requireActivity(),
                resources.getString(R.string.st_score_have_un_complete_tip),
                {
                    // 点击确认的回调
                    toUnCompleteQuestion()
                },
                resources.getString(R.string.st_confirm_2)
            )
        }
    }

    private fun toUnCompleteQuestion() {
        // 跳转到第一个未填写完成的题目
        val unCompleteItemIndex =
            vpAdapter.data.indexOfFirst { (it as FormItemBean).isComplete.not() }

        LogUtils.d("unCompleteItemIndex:$unCompleteItemIndex")

        if (unCompleteItemIndex < 0) {
            ToastUtils.showShort("没有找到未完成的问题")
        } else {
            // The jump is not animated, so the pager does not scroll through every page in
            // between.
            vpScoreQuestion.setCurrentItem(unCompleteItemIndex, false)
        }
    }

    private var curVPPosition = 0
    private var canNext = false

    private fun setGuideState() {
        if (curVPPosition == 0) {
            ivLeft.visibility = View.INVISIBLE
        } else {
            ivLeft.visibility = View.VISIBLE
        }

        if (curVPPosition < vpAdapter.itemCount - 1) {
            ivRight.visibility = View.VISIBLE
        } else {
            ivRight.visibility = View.INVISIBLE
        }
    }

    private var isBindVPAndTabLayout = false
    private var mediator: TabLayoutMediator2? = null
    private fun bindVPAndTabLayout() {

        // The flag makes repeated calls do nothing until unBindVPAndTabLayout clears it.
        if (isBindVPAndTabLayout) return
        isBindVPAndTabLayout = true

        LogUtils.d("bindVPAndTabLayout 1")

        LogUtils.d("curPosition:$curVPPosition")
    }

    private fun unBindVPAndTabLayout() {
        // Detaches the mediator if there is one and clears the flag, so a later bind call can run
        // again.
        mediator?.detach()
        isBindVPAndTabLayout = false
    }

    private fun testLogin() {
        mScoreToolViewModel.getUserInfoTest()
    }

    /**
     * In modify mode the outcome goes back through the previous entry's SavedStateHandle as
     * MODIFY_SUCCESSFUL true plus DONE or FAIL, and the screen pops; otherwise it moves forward to
     * the detail screen with isSetData as the argument.
     */
    internal fun navigateToScoreDetail(isSetData: Boolean) {
        if (mScoreViewModel.isModifyMode) {
            mSavedStateHandle?.set(MODIFY_SUCCESSFUL, true)
            mSavedStateHandle?.set(MODIFY_IS_SET_DATA, if (isSetData) MODIFY_IS_SET_DATA_DONE else MODIFY_IS_SET_DATA_FAIL)

            findNavController().popBackStack()
        } else {
            val action =
                ScoreFragmentDirections.actionScoreFragmentToScoreDetail2Fragment(isSetData)
            findNavController().navigate(action)
        }
    }

    private var mSavedStateHandle: SavedStateHandle? = null

    private var costTimeJob: Job? = null


    private val mScoreToolViewModel: ScoreToolViewModel by activityViewModels()

    /**
     * Fragment-scoped, unlike mScoreToolViewModel; its factory takes formId from the
     * activity-scoped model, so that model must already hold the id when this one is first used.
     */
    private val mScoreViewModel: ScoreViewModel by viewModels {
        InjectorUtils.provideScoreViewModelFactory(mScoreToolViewModel.formId)
    }

    /**
     * 检测的时候再一次判断字体问题
     * 界面显示的时候没有设置过字体，直接进入到评分界面的时候，检测字体，没有则下载字体
     */
    private fun initData() {
        // Without a patient the screen is left before any observer is registered; the toast
        // appears only if a pop actually happened.
        if (mScoreToolViewModel.patient == null) {
            if (findNavController().popBackStack()) {
                ToastUtils.showShort("获取患者信息失败")
            }
            return
        }
        tryStartDownloadFont()

        mScoreViewModel.patient = mScoreToolViewModel.patient


        mScoreToolViewModel.scoreQuestionItemsLiveData.observe(viewLifecycleOwner) { formItemsInfoData ->
            // 这里需要将 ScoreViewModel 中的 scoreDataHelper 覆盖成 ToolViewModel 中的 scoreDataHelper
            // 否则, 持有 scoreDataHelper 的指针就是不同的
            mScoreViewModel.copyScoreDataHelper(mScoreToolViewModel.scoreDataHelper)
        }

        mScoreViewModel.scoreQuestionItemsLiveData.observe(viewLifecycleOwner) { data ->
            var tmpIndex = -1
            // showIdentifier is used once, for the first list shown in modify mode, and then
            // cleared. Otherwise curIdentifier, set in onItemDataChanged, restores the edited page
            // after a rebuild and is also cleared once used.
            if (mScoreViewModel.isModifyMode && !TextUtils.isEmpty(mScoreViewModel.showIdentifier)) {
                tmpIndex = data.indexOfFirst {
                    it.designData?.identifier == mScoreViewModel.showIdentifier
                }
                mScoreViewModel.showIdentifier = ""
            } else if (!TextUtils.isEmpty(mScoreViewModel.curIdentifier)) {
                tmpIndex = data.indexOfFirst {
                    it.designData?.identifier == mScoreViewModel.curIdentifier
                }
                mScoreViewModel.curIdentifier = ""
            }

            vpAdapter.setList(data)

            // 每秒更新一次耗时
            if (costTimeJob?.isActive != true) costTimeJob = lifecycleScope.launch {
                flow {
                    var i = 0
                    while (true) {
                        i++
                        emit(i)
                        delay(1000)
                    }
                }.collect {
                    tvCostTime.text = "${it}秒"
                }
            }

            // Runs after setList, so the index points into the new data; -1, meaning no match,
            // leaves the pager where it is.
            if (tmpIndex >= 0) {
                vpScoreQuestion.setCurrentItem(tmpIndex, false)
                LogUtils.d("setCurrentItem tmpIndex:$tmpIndex")
            }

            if (vpAdapter.itemCount > 1 && !ScreenUtils.isPortrait()) {
                ScreenUtils.isLandscape()
            }
        }

        bindVPAndTabLayout()

        mScoreToolViewModel.scoreInfoItemLiveData.observe(viewLifecycleOwner) { data ->
            toolbarView.setTitle(data.nameZh ?: return@observe)
        }

        mScoreViewModel.addScoreLiveData.observe(viewLifecycleOwner, object : MicroStateObserver<ScoreResponseData>() {
            override fun onStart() {
                // onStart shows the loading UI, and both onDataChange and onError dismiss it
                // again.
                showLoading()
            }

            override fun onDataChange(data: ScoreResponseData?) {
                dismissLoading()

                // A null response still leads to navigation, but with isSetData false, so the next
                // screen or the caller receives FAIL and not DONE.
                val isSetData = if (data == null) {
                    false
                } else {
                    // The response is published on the shared activity model before navigating, so
                    // screens that observe it see it.
                    mScoreToolViewModel.mScoreDataChangeLiveData.value = data
                    mScoreToolViewModel.setScoreResult(data)
                    true
                }

                LogUtils.d("addScoreLiveData", "isSetData:$isSetData")

                // Navigation waits until the lifecycle is at least CREATED.
                lifecycleScope.launchWhenCreated {
                    if (mScoreToolViewModel.isShowDetailWhenScore) {
                        navigateToScoreDetail(isSetData)
                    } else {
                        requireActivity().finish()
                    }
                }
            }

            override fun onError(e: Throwable) {
                dismissLoading()
                ToastUtils.showLong(e?.message)
            }
        })

    }

    /**
     * 下载字体
     */
    private fun tryStartDownloadFont() {
        // If the font file is already on disk it is applied at once and nothing is observed or
        // downloaded.
        if (FontUtil.isDownloadSansRegularFile()) {
            LogUtils.d("is download font")
            FontUtil.setSansRegularTypeface()
            return
        }
        showFontLoadTipDialog()

        // 观察下载字体的状态, 下载完成时, 刷新评分配置
        FontUtil.downloadSansRegularState.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            // In state 1 the typeface is set and every page is rebound, so text already shown is
            // drawn again with it.
            if (it == 1) {
                FontUtil.setSansRegularTypeface()
                vpAdapter.notifyDataSetChanged()
                LogUtils.d("downloadSansRegularState notifyDataSetChanged")
            }
        }

        // 如果字体没有，开始下载字体
        LibScoringTool.appScope.launch {
            FontUtil.startDownloadSansRegular()
        }


    }


    private fun showFontLoadTipDialog() {
        lifecycleScope.launchWhenCreated {
            DialogUtil.showCommonTip2Dialog(
                requireActivity(),
                resources.getString(R.string.st_font_load_tip),
                null,
                resources.getString(R.string.st_i_know)
            )
        }
    }

    override fun onDestroy() {
        // Detaches the mediator before the fragment goes away.
        unBindVPAndTabLayout()

        super.onDestroy()
    }


    companion object {
        /**
         * Key for an Int status read by the previous screen: NOT is written on entry, and DONE or
         * FAIL is written after a modify request returns.
         */
        const val MODIFY_IS_SET_DATA = "MODIFY_IS_SET_DATA"
        const val MODIFY_IS_SET_DATA_NONE = 0
        const val MODIFY_IS_SET_DATA_NOT = 1
        const val MODIFY_IS_SET_DATA_FAIL = 2
        const val MODIFY_IS_SET_DATA_DONE = 3

        /**
         * Key for a Boolean that is false on entry and true after a modify request returns,
         * whether or not data was set.
         */
        const val MODIFY_SUCCESSFUL = "MODIFY_SUCCESSFUL"
    }

}
