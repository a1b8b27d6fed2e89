/*
 * Hosts the scoring screen for one form. The static start helpers pack the caller's user, form id,
 * action type, patient and display options into an Intent, with the user and patient as Gson JSON,
 * and launch it for a result from either an activity or a fragment. On creation, initIntentData
 * unpacks these into the shared ScoreToolViewModel and the user cache, and may finish early;
 * initView and initData run only if the activity is still alive. initData observes the view
 * model's form-loading streams, starts the form download, optionally shows a patient confirmation
 * dialog, and turns each non-null score change into a RESULT_OK result Intent.
 */
package com.dormera.lib_scoring_tool.score.view

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.model.STPatientData
import com.dormera.lib_scoring_tool.model.STUserBean
import com.dormera.lib_scoring_tool.network.IStateObserver
import com.dormera.lib_scoring_tool.score.constant.ActionType
import com.dormera.lib_scoring_tool.score.viewmodel.ScoreToolViewModel
import com.dormera.lib_scoring_tool.util.DialogUtil
import com.dormera.lib_scoring_tool.util.FontUtil
import com.dormera.lib_scoring_tool.util.InjectorUtils
import com.dormera.lib_scoring_tool.util.STCacheUtil
import com.dormera.lib_scoring_tool.util.setStatusBar

class ScoreToolActivity : BaseNoBindingActivity() {

    companion object {

        /**
         * The extras below are written by start and read back in initIntentData. The user bean and
         * the patient travel as Gson JSON strings rather than parcelables.
         */
        const val EXTRA_ST_USER_BEAN = "stUserBean"

        /**
         * This is read with a default of -1, so a missing extra makes initIntentData show a toast
         * and finish.
         */
        const val EXTRA_FORM_ID = "formId"

        const val EXTRA_IS_CONFIRM_PATIENT = "isConfirmPatient"

        const val EXTRA_ACTION_TYPE = "actionType"

        const val EXTRA_PATIENT = "patient"

        const val EXTRA_ENTITY_ID = "entityId"

        /**
         * 评分结果 接收KEY
         */
        const val SCORE_RESULT_DATA = "SCORE_RESULT_DATA"

        /**
         * 是否显示评分结果提示框
         */
        const val EXTRA_IS_SHOW_DETAIL_WHEN_SCORE = "isShowDetailWhenScore"

        /**
         * 项目横竖屏设置,如果需要固定屏幕方向使用
         *
         * 默认 0：未指定方向，使用系统方向
         * 可设置：竖屏 1
         * 或可设置：横屏 2
         */
        const val EXTRA_SCREEN_SCREEN_ORIENTATION = "screenOrientation"


        /**
         * 去评分
         *
         * @param requestCode         onActivityResult requestCode
         * @param formId       量表Id
         * @param isConfirmPatient    去评分之前是否进行患者二次确认
         * @param patient             患者信息
         */
        @JvmStatic
        fun startScoring(
            activity: Activity,
            requestCode: Int,
            stUserBean: STUserBean,
            formId: Int,
            isConfirmPatient: Boolean = false,
            entityId: String?,
            patient: STPatientData,
            isShowDetailWhenScore: Boolean = true,
            screenOrientation: Int = 0,
        ) {
            // Activity-hosted launch: a null fragment makes start call the activity's
            // startActivityForResult, so the result comes back to this activity.
            start(
                null,
                activity,
                requestCode,
                stUserBean,
                formId,
                ActionType.ACTION_TYPE_TO_SCORE,
                isConfirmPatient,
                entityId,
                patient,
                isShowDetailWhenScore,
                screenOrientation
            )
        }

        /**
         * 去评分
         *
         * @param requestCode         onActivityResult requestCode
         * @param formId           量表Id
         * @param isConfirmPatient    去评分之前是否进行患者二次确认
         * @param patient             患者信息
         */
        fun startScoring(
            fragment: Fragment,
            requestCode: Int,
            stUserBean: STUserBean,
            formId: Int,
            isConfirmPatient: Boolean = false,
            entityId: String?,
            patient: STPatientData,
            isShowDetailWhenScore: Boolean = true,
            screenOrientation: Int = 0,
        ) {
            // requireActivity throws when there is no host activity, so a fragment that is detached
            // or not added is refused first with a toast.
            if (fragment.isDetached || !fragment.isAdded) {
                ToastUtils.showShort("fragment isDetached")
                return
            }
            val activity = fragment.requireActivity()
            // Passing the fragment makes the result arrive in the fragment's onActivityResult
            // rather than only in the host activity's.
            start(
                fragment,
                activity,
                requestCode,
                stUserBean,
                formId,
                ActionType.ACTION_TYPE_TO_SCORE,
                isConfirmPatient,
                entityId,
                patient,
                isShowDetailWhenScore,
                screenOrientation
            )
        }

        /**
         * 去评分详情
         *
         * @param requestCode         onActivityResult requestCode
         * @param formId           量表Id
         * @param entityId        就诊ID or 入院登记表ID
         */
        @JvmStatic
        fun startScoreDetail(
            activity: Activity,
            requestCode: Int,
            stUserBean: STUserBean,
            formId: Int,
            entityId: String,
            screenOrientation: Int = 0,
        ) {
            // Detail mode sends no patient and no confirmation, because initIntentData only checks
            // the patient when the action type is ACTION_TYPE_TO_SCORE.
            start(
                null,
                activity,
                requestCode,
                stUserBean,
                formId,
                ActionType.ACTION_TYPE_TO_SCORE_DETAIL,
                false,
                entityId,
                null,
                true,
                screenOrientation
            )
        }

        /**
         * 去评分详情
         *
         * @param requestCode         onActivityResult requestCode
         * @param formId           量表Id
         */
        @JvmStatic
        fun startScoreDetail(
            fragment: Fragment,
            requestCode: Int,
            stUserBean: STUserBean,
            formId: Int,
            entityId: String,
            screenOrientation: Int = 0,
        ) {
            // This is the same guard as the fragment scoring entry: requireActivity below needs an
            // attached host.
            if (fragment.isDetached || !fragment.isAdded) {
                ToastUtils.showShort("fragment isDetached")
                return
            }
            val activity = fragment.requireActivity()
            start(
                fragment,
                activity,
                requestCode,
                stUserBean,
                formId,
                ActionType.ACTION_TYPE_TO_SCORE_DETAIL,
                false,
                entityId,
                null,
                true,
                screenOrientation
            )
        }

        /**
         * @param fragment    不为空时由 fragment 启动，否则由 activity 启动
         * @param entityId    就诊ID or 入院登记表ID
         */
        @JvmStatic
        private fun start(
            fragment: Fragment?,
            activity: Activity,
            requestCode: Int,
            stUserBean: STUserBean,
            formId: Int,
            actionType: Int,
            isConfirmPatient: Boolean,
            entityId: String?,
            patient: STPatientData?,
            isShowDetailWhenScore: Boolean = true,
            screenOrientation: Int = 0,
        ) {
            // Each call builds a fresh Intent. The patient is serialised even when null, and
            // initIntentData only stores it when parsing yields a non-null object.
            val intent = Intent(activity, ScoreToolActivity::class.java).apply {
                putExtra(EXTRA_ST_USER_BEAN, Gson().toJson(stUserBean))
                putExtra(EXTRA_FORM_ID, formId)
                putExtra(EXTRA_ACTION_TYPE, actionType)
                putExtra(EXTRA_IS_CONFIRM_PATIENT, isConfirmPatient)
                putExtra(EXTRA_ENTITY_ID, entityId)
                putExtra(EXTRA_PATIENT, Gson().toJson(patient))
                putExtra(EXTRA_IS_SHOW_DETAIL_WHEN_SCORE, isShowDetailWhenScore)
                putExtra(EXTRA_SCREEN_SCREEN_ORIENTATION, screenOrientation)
            }
            if (fragment == null) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * Lazy, so the intent is read only when the id is first needed rather than at construction. A
     * value of -1 marks a missing id.
     */
    private val formId by lazy {
        intent.getIntExtra(EXTRA_FORM_ID, -1)
    }

    /**
     * The factory receives formId, so the view model must not be touched before initIntentData has
     * rejected a negative id. Its first access comes after that check.
     */
    private val mViewModel by viewModels<ScoreToolViewModel> { InjectorUtils.provideScoreToolViewModelFactory(formId) }

    override fun layoutId(): Int {
        return R.layout.activity_score_tool
    }

    /**
     * Raw orientation option from the intent: 2 requests landscape, 1 (equal to
     * SCREEN_ORIENTATION_PORTRAIT) requests portrait, and anything else leaves the system's
     * choice.
     */
    private var mScreenOrientation = 0//屏幕方向
    override fun initActivity(savedInstanceState: Bundle?) {
        initIntentData()
        // initIntentData may already have called finish. Stopping here avoids registering
        // observers and showing dialogs for a closing screen.
        if (isFinishing) return
        initView()
        initData()
    }

    private fun initIntentData() {
        if (formId < 0) {
            ToastUtils.showLong("formId 不能为空")
            finish()
            return
        }
        mViewModel.actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, ActionType.ACTION_TYPE_TO_SCORE)
        // Every start call writes this extra, so the true default only applies to intents not
        // built by start.
        mViewModel.isConfirmPatient = intent.getBooleanExtra(EXTRA_IS_CONFIRM_PATIENT, true)
        mViewModel.entityId = intent.getStringExtra(EXTRA_ENTITY_ID)
        mViewModel.isShowDetailWhenScore = intent.getBooleanExtra(EXTRA_IS_SHOW_DETAIL_WHEN_SCORE, true)
        mScreenOrientation = intent.getIntExtra(EXTRA_SCREEN_SCREEN_ORIENTATION, 0)
        val stUserBeanStr = intent.getStringExtra(EXTRA_ST_USER_BEAN)
        val stUserBean = Gson().fromJson(stUserBeanStr, STUserBean::class.java)
        // The decoded user is stored through STCacheUtil on every launch, before the view is set
        // up.
        STCacheUtil.saveSTUserBean(stUserBean)

        val patientStr = intent.getStringExtra(EXTRA_PATIENT)
        val patient: STPatientData? = Gson().fromJson(patientStr, STPatientData::class.java)
        // A null parse leaves any patient the view model already held, such as one kept across a
        // configuration change.
        if (patient != null) {
            mViewModel.patient = patient
        }
        // Only scoring mode needs a patient. Any negative checkPatient code has already shown its
        // toast, so the screen just finishes.
        if (mViewModel.actionType == ActionType.ACTION_TYPE_TO_SCORE) {
            if (checkPatient() < 0) {
                finish()
                return
            }
        }
        setScreenOrientation()
    }

    private fun setScreenOrientation() {
        when (mScreenOrientation) {
            // 2 is this library's own landscape code. ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            // itself is 0, so the value is translated here.
            2 -> {
                //横屏
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                //竖屏
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }

            else -> {
                //未指定方向 或其他方向
            }

        }
    }


    /**
     * -1 未获取到患者信息
     * -2 患者姓名为空
     * -3 患者性别为空
     */
    private fun checkPatient(): Int {
        // The checks run in the order null, name, sex, and the first failure wins. For example, a
        // patient with a name but an empty sex returns -3 with its toast.
        if (mViewModel.patient == null) {
            ToastUtils.showLong("未获取到患者信息")
            return -1
        }
        if (TextUtils.isEmpty(mViewModel.patient?.patient_name)) {
            ToastUtils.showLong("患者名称不能为空")
            return -2
        }
        if (TextUtils.isEmpty(mViewModel.patient?.sex)) {
            ToastUtils.showLong("患者性别不能为空")
            return -3
        }
        return 0
    }

    private fun initView() {
        setStatusBar(this, false, R.color.ss_color_4f, true)

    }

    private fun initData() {
        // Form parsing results end the loading state. A negative code means the form could not be
        // used, and its message is shown before finishing.
        mViewModel.parseFormDesignResultLiveData
            .observe(this) {
                dismissLoading()
                if (it.code < 0) {
                    loadFormError(it.msg)
                }
            }
        // onStart shows the loading view that the parse-result observer dismisses. A load error
        // finishes the screen with a fixed message.
        mViewModel.loadFormDesignStateLiveData.observe(this, object : IStateObserver<String>() {
            override fun onStart() {
                showLoading()
            }

            override fun onError(e: Throwable) {
                loadFormError("获取评分数据失败")
            }
        })
        // Starts the download using the view model's formId as a string. Results arrive through
        // the two observers above.
        mViewModel.getFormDesign(mViewModel.formId.toString())
        // The dialog is shown only in scoring mode when the caller requested confirmation. The
        // callback given to it finishes the activity.
        if (mViewModel.actionType == ActionType.ACTION_TYPE_TO_SCORE && mViewModel.isConfirmPatient) {
            if (mViewModel.patient == null) {
                ToastUtils.showShort("获取患者信息失败")
                finish()
                return
            }
            val patient: STPatientData = mViewModel.patient!!
            DialogUtil.showConfirmPatientDialog(this, patient) {
                finish()
            }
        }

        // Each non-null score change replaces the pending result with RESULT_OK and the data under
        // SCORE_RESULT_DATA. The activity is not finished here, so the caller receives the latest
        // result when it closes.
        mViewModel.scoreDataChangeLiveData.observe(this) {
            it?.run {
                val intent = Intent().apply {
                    putExtra(SCORE_RESULT_DATA, it)
                }
                LogUtils.d("getScoreResponseDataLiveData RESULT_OK")
                setResult(RESULT_OK, intent)
            }
        }
    }

    private fun loadFormError(msg: String) {
        // 量表加载失败
        ToastUtils.showLong(msg)
        // Every load-failure path ends here, so the caller gets no RESULT_OK unless a score change
        // was already posted.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy of this screen, after the base class cleanup.
        FontUtil.releaseTypeface()
    }
}
