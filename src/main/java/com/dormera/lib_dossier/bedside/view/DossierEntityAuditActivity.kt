/*
 * Lets a user audit one electronic medical record case: they pick pass (3) or fail (4), enter an
 * opinion and confirm. Callers launch it through startForResult with a case uid and the record's
 * old state, which are copied into DossierEntityAuditViewModel. Confirming calls
 * updateEntityState, and the observer on loadUpdateEntityStateLiveData turns the outcome into a
 * loading indicator, a dialog and then either an activity result or a plain finish. The shared
 * state is mAuditResultStatus, set by the two choice buttons and read by the confirm button.
 */
package com.dormera.lib_dossier.bedside.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.viewmodel.DossierEntityAuditViewModel
import com.dormera.lib_dossier.entity.model.response.CaseInfo
import com.dormera.lib_dossier.entity.model.response.EntityCommitResponseData
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.setStatusBar

/**
 * 电子病历的审核界面
 */
class DossierEntityAuditActivity : BaseNoBindingActivity() {

    private lateinit var toolbarView: JHToolbarView
    private lateinit var tv_passed: TextView
    private lateinit var tv_no_pass: TextView
    private lateinit var et_audit_opinion: EditText
    private lateinit var btnConfirm: TextView


    /**
     * Holds the same codes that are later sent to updateEntityState, so the confirm button can
     * pass the chosen result straight through.
     */
    private var mAuditResultStatus = -1//审核结果状态,-1：未选择、3：审核通过、4：审核不通过
    private val mVieModel by viewModels<DossierEntityAuditViewModel>()

    override fun layoutId() = R.layout.do_activity_entity_audit

    /**
     * The view model gets caseUid and oldState before any button can submit. The observer is
     * attached in initData before any user action can trigger a request, so the loading state and
     * the result are not missed.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        if (initIntentData() < 0) return
        findView()
        initView()
        initData()
    }


    /**
     * The !! assertions throw if an extra is absent. startForResult only launches with both values
     * non-empty, so launches through it always carry them.
     */
    private fun initIntentData(): Int {
        val caseUid = intent.getStringExtra(EXTRA_CASE_UID)
        val oldState = intent.getStringExtra(EXTRA_OLD_STATE)
        mVieModel.apply {
            this.caseUid = caseUid!!
            this.oldState = oldState!!
        }
        return 0
    }

    private fun findView() {
        toolbarView = findViewById(R.id.jh_toolbar_view)
        tv_passed = findViewById(R.id.tv_passed)
        tv_no_pass = findViewById(R.id.tv_no_pass)
        et_audit_opinion = findViewById(R.id.et_audit_opinion)
        btnConfirm = findViewById(R.id.btn_confirm)
    }

    /**
     * 初始化toolbar
     */
    private fun initToolbar() {
        toolbarView.apply {
            setToolbarBgColor(ContextCompat.getColor(this@DossierEntityAuditActivity, R.color.do_toolbar_bg))
            setOnBack {
                finish()
            }
        }
    }


    private fun initView() {
        setStatusBar(this, false, R.color.do_toolbar_bg, true)
        initToolbar()

        tv_passed.setOnClickListener {
            // Each button passes its own hash code as the key, so LimitClickUtil judges rapid
            // repeat taps per view and drops them.
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            setAuditResultStatus(3)
        }
        tv_no_pass.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            setAuditResultStatus(4)
        }
        btnConfirm.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            // Until a result is picked the status stays -1, and confirm only shows a prompt
            // without sending anything.
            when (mAuditResultStatus) {
                3 -> {
                    //审核通过
                    auditPassedEntity()
                }
                4 -> {
                    //审核不通过
                    auditNoPassEntity()
                }
                else -> {
                    ToastUtils.showShort("请选择审核结果")
                }
            }
        }
    }


    /**
     * 设置审核结果状态
     */
    private fun setAuditResultStatus(status: Int) {
        // Both buttons are first reset to their outlined style, and then only the chosen one is
        // filled. Switching from 3 to 4 therefore un-highlights "passed". Any status other than 3
        // or 4 leaves both outlined.
        mAuditResultStatus = status
        tv_passed.setBackgroundResource(R.drawable.do_bg_primary_out_4)
        tv_passed.setTextColor(ContextCompat.getColor(this, R.color.do_color_primary))
        tv_no_pass.setBackgroundResource(R.drawable.do_bg_audit_no_pass_out_4)
        tv_no_pass.setTextColor(ContextCompat.getColor(this, R.color.do_color_red_sign))
        when (status) {
            3 -> {
                //审核通过
                tv_passed.setBackgroundResource(R.drawable.do_bg_primary_4)
                tv_passed.setTextColor(ContextCompat.getColor(this, R.color.do_color_white))

            }
            4 -> {
                //审核不通过
                tv_no_pass.setBackgroundResource(R.drawable.do_bg_audit_no_pass_4)
                tv_no_pass.setTextColor(ContextCompat.getColor(this, R.color.do_color_white))
            }
        }
    }

    /**
     * 审核通过
     * */
    private fun auditPassedEntity() {
        // The opinion text is read when the coroutine runs. It may be empty, and it is sent as is.
        lifecycleScope.launchWhenCreated {
            val auditOpinion = et_audit_opinion.text.toString()
            //提交审核通过的电子病历
            mVieModel.updateEntityState(3, auditOpinion)
        }
    }

    /**
     * 审核不通过
     * */
    private fun auditNoPassEntity() {
        lifecycleScope.launchWhenCreated {
            val auditOpinion = et_audit_opinion.text.toString()
            //提交审核不通过的电子病历
            mVieModel.updateEntityState(4, auditOpinion)
        }
    }

    private fun initData() {
        // The observer is bound to this activity's lifecycle. onStart shows a non-cancelable
        // loading dialog, so the user cannot act while the update is in flight.
        mVieModel.loadUpdateEntityStateLiveData.observe(this, object : MicroStateObserver<EntityCommitResponseData>() {
            override fun onStart() {
                showLoading(cancelable = false)
            }

            override fun onDataChange(data: EntityCommitResponseData?) {
                dismissLoading()
                // When the current project id is "P01" and the response carries upErrInfo, the
                // error lines are listed in a dialog. The activity then finishes on dismiss
                // without setResult, so the caller receives RESULT_CANCELED. The return skips the
                // success path even if caseInfo is also present.
                val isHuangGangProject = DossierProjectUtil.getCurProject().projectId == "P01"
                if (isHuangGangProject && data?.upErrInfo != null) {
                    val upErrInfo = data.upErrInfo
                    if (upErrInfo != null) {
                        DossierDialogUtil.showExamineDialog(this@DossierEntityAuditActivity, false, true, ArrayList<String>().apply {
                            // FELData is split on "<br />"; segments of length 0 or 1 and those
                            // containing "ID为：" are dropped, so "a<br />ID为：7<br />bc" lists only
                            // "a" and "bc".
                            upErrInfo.FELData?.split("<br />")?.forEach {
                                if (it.length > 1 && !it.contains("ID为：")) {
                                    add(it)
                                }
                            }
                        }).setOnDismissListener {
                            finish()
                        }
                    }
                    return
                }

                // The result is only returned when caseInfo is non-null. A response without both
                // caseInfo and the "P01" error branch just dismisses the loading dialog and leaves
                // the screen open.
                if(data?.caseInfo != null) {
                    val isHuangGangProject = DossierProjectUtil.getCurProject().projectId == "P01"
                    // The success dialog is shown first, and the result is delivered only when it
                    // is dismissed.
                    DossierDialogUtil.showExamineDialog(
                        this@DossierEntityAuditActivity, true,
                        isHuangGangProject
                    ).setOnDismissListener {
                        //更新成功,显示成功弹框后再跳转
                        data?.caseInfo?.let { updateSuccess(it) }
                    }
                }
            }

            override fun onError(e: Throwable) {
                dismissLoading()
                // Failures keep the screen open with the current selection, so the user can
                // confirm again.
                ToastUtils.showShort("接口调用失败 ${e?.message}")
            }
        })
    }


    /**
     * 更新成功
     */
    private fun updateSuccess(caseInfo: CaseInfo) {
        //更新成功，关闭界面
        val intent = Intent().apply {
            // caseInfo is returned as a Gson JSON string under "caseInfo", so the caller must
            // deserialize it as CaseInfo. The opinion is re-read from the field at this moment.
            putExtra("caseInfo", Gson().toJson(caseInfo))
            putExtra("auditOpinion", et_audit_opinion.text.toString())
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    companion object {
        private const val EXTRA_CASE_UID = "caseUid"
        private const val EXTRA_OLD_STATE = "oldState"

        /**
         * This is the default request code the caller should match in onActivityResult when it
         * uses startForResult without its own code.
         */
        const val ENTITY_AUDIT_REQUEST_CODE = 226
        /**
         * Returns false and launches nothing when either value is null or empty, since
         * TextUtils.isEmpty treats both as empty. It returns true once the activity has been
         * started for a result.
         */
        fun startForResult(
            activity: Activity,
            caseUid: String?,
            oldState: String?,
            requestCode: Int = ENTITY_AUDIT_REQUEST_CODE
        ): Boolean {
            //参数为空，不启动界面
            if (TextUtils.isEmpty(caseUid)) {
                ToastUtils.showShort("caseUid不能为空")
                return false
            }
            if (TextUtils.isEmpty(oldState)) {
                ToastUtils.showShort("获取当前状态失败")
                return false
            }
            val intent = Intent(activity, DossierEntityAuditActivity::class.java).apply {
                putExtra(EXTRA_CASE_UID, caseUid)
                putExtra(EXTRA_OLD_STATE, oldState)
            }
            activity.startActivityForResult(intent, requestCode)
            return true
        }
    }

}
