/*
 * Shows the home dashboard for the current project. It fills count tiles and sends tile taps to
 * the patient, in-hospital record, follow-up, report and statistics screens. initActivity binds
 * views before wiring them and starting observation. Each onStart calls mViewModel.initProject,
 * whose results arrive through homeStateLiveData and are written to the tiles by showData. The
 * statistics tile casts the shared collectViewModel to the stroke-entity subtype, asks it for a
 * statistics page and opens the returned string in a web view.
 */
package com.dormera.lib_dossier.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.app.LibDossier
import com.dormera.lib_dossier.bedside.view.DossierStrokeEntitiesActivity
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntityCollectViewModel
import com.dormera.lib_dossier.followup.view.DossierFollowupTaskNewActivity
import com.dormera.lib_dossier.home.model.DossierHomeDataBean
import com.dormera.lib_dossier.home.viewmodel.DossierHomeViewModel
import com.dormera.lib_dossier.patient.view.DossierMyPatientActivity
import com.dormera.lib_dossier.report.view.DossierReportActivity
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_dossier.webview.DossierWebViewActivity
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_form_collect.util.CollectFormCacheUtil
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.setStatusBar
import kotlinx.coroutines.flow.collect

class DossierHomeActivity : BaseNoBindingActivity() {

    /**
     * Created on first access and scoped to this activity through ViewModelProvider, so rotation
     * keeps the same instance and its pending project load.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this)[DossierHomeViewModel::class.java]
    }


    //页面title
    private lateinit var tvHomeTitle: TextView

    //返回
    private lateinit var ivBack: ImageView

    // 防止多余显示
    private var mIsFirstLoading = true

    companion object {

        /**
         * Starts the screen with no extras, because everything it shows comes from the current
         * project and the cached user.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, DossierHomeActivity::class.java))
        }
    }

    //我的患者数量
    private lateinit var tvHomePatientsDescription: TextView
    //住院病例数量
    private lateinit var tvInHospitalRecordDescription: TextView
    //出院随访数量
    private lateinit var tvHomeFollowUpTaskDescription: TextView
    //上传数量
    private lateinit var tvHomeReportDescription: TextView

    private lateinit var cl_home_patient: ConstraintLayout
    private lateinit var cl_in_hospital_record: ConstraintLayout
    private lateinit var cl_home_followup_task: ConstraintLayout
    private lateinit var cl_home_statistic_analysis: ConstraintLayout
    private lateinit var cl_home_report: ConstraintLayout

    private lateinit var tv_debug_clear_cache: TextView

    override fun layoutId(): Int = R.layout.do_activity_dossier_home

    /**
     * Order matters: findView assigns the lateinit views that initView and initData then use, and
     * any earlier access would throw UninitializedPropertyAccessException.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        initIntentData()
        findView()
        initView()
        initData()
    }

    private fun initIntentData() {


    }

    private fun findView() {
        tvHomePatientsDescription = findViewById(R.id.tv_home_patients_description)
        tvInHospitalRecordDescription = findViewById(R.id.tv_in_hospital_record_description)
        tvHomeFollowUpTaskDescription = findViewById(R.id.tv_home_followup_task_description)
        tvHomeReportDescription= findViewById(R.id.tv_home_report_description)
        tvHomeTitle= findViewById(R.id.tv_home_title)
        ivBack= findViewById(R.id.iv_back)
        tv_debug_clear_cache= findViewById(R.id.tv_debug_clear_cache)

        cl_home_patient= findViewById(R.id.cl_home_patient)
        cl_in_hospital_record= findViewById(R.id.cl_in_hospital_record)
        cl_home_followup_task= findViewById(R.id.cl_home_followup_task)
        cl_home_statistic_analysis= findViewById(R.id.cl_home_statistic_analysis)
        cl_home_report= findViewById(R.id.cl_home_report)

    }

    private fun initView() {
        setStatusBar(false, R.color.do_color_white, true)
        ivBack.setOnClickListener { finish() }

        // The cache-clear shortcut is wired and shown only in debug builds; otherwise it is hidden
        // with GONE so it takes no layout space.
        if (LibDossier.isDebug) {
            tv_debug_clear_cache.visibility = View.VISIBLE
            tv_debug_clear_cache.setOnClickListener {
                CollectFormCacheUtil.clearAllFormCache()
                ToastUtils.showShort("缓存已清除")
            }
        }else{
            tv_debug_clear_cache.visibility = View.GONE
        }

        cl_home_patient.setOnClickListener {
            // A tap is dropped when isFastCLick reports a recent click for this view's hash code,
            // which keeps repeated taps from stacking duplicate screens.
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            DossierMyPatientActivity.startForResult(this)
        }
        cl_in_hospital_record.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            // Opens the in-hospital record list with the current project's in-hospital system id,
            // while the follow-up tile below uses the follow-up system id.
            DossierStrokeEntitiesActivity.start(
                this,
                DossierSystemIdUtil.getCurProjectInHospitalSystemId()
            )
        }
        cl_home_followup_task.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            LogUtils.d("setOnClickListener cl_home_followup_task, hashCode:${it.hashCode()}")
            DossierFollowupTaskNewActivity.start(
                this,
                DossierSystemIdUtil.getCurProjectFollowupSystemId()
            )
        }
        cl_home_report.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            // The dialog takes two callbacks: the first opens reports under the in-hospital system
            // id and the second under the follow-up system id.
            DossierDialogUtil.showReportCaseTypeDialog(this, {
                DossierReportActivity.start(
                    this,
                    DossierSystemIdUtil.getCurProjectInHospitalSystemId()
                )
            }, {
                DossierReportActivity.start(
                    this,
                    DossierSystemIdUtil.getCurProjectFollowupSystemId()
                )
            }, true)
        }
        // The statistics tile is set VISIBLE only for the listed project ids; for any other id it
        // keeps the visibility it was inflated with, for example "P07" gets no change.
        DossierProjectUtil.getCurProject().projectId.let {
            if (it == "P01"
                || it == "P02"
                || it == "P03"
                || it == "P04"
                || it == "P05"
                || it == "P08"
                || it == "P09"
                || it == "P06"
                || it == "P14") {
                //开放统计分析
                cl_home_statistic_analysis.visibility = View.VISIBLE
            }

        }
        cl_home_statistic_analysis.setOnClickListener {
            // The request is held until the activity is at least started and is tied to
            // lifecycleScope, so leaving the screen cancels it.
            lifecycleScope.launchWhenStarted {
                showLoading()
                // Both the cached user bean and userinfo.uuCode are force-unwrapped, so a missing
                // user or code throws before any request is sent.
                DossierCacheUtil.getUserBean()!!.apply {
                    (collectViewModel as DossierStrokeEntityCollectViewModel).loadStatistCal("A00041",userinfo?.uuCode!! , DossierProjectUtil.getCurProject().projectId)
                        .collect {
                            // Loading is dismissed on every emission. A ret of 0 with a non-empty
                            // data string opens the web view, and any other ret shows the failure
                            // toast.
                            dismissLoading()
                            if (it.ret == 0) {
                                // TextUtils.isEmpty treats null and "" the same way, so the later
                                // it.data!! only runs on a non-empty string.
                                if (TextUtils.isEmpty(it.data)) {
                                    ToastUtils.showShort("未获取到统计页面")
                                } else {
                                    DossierWebViewActivity.start(this@DossierHomeActivity, 0, it.data!!)
                                }
                            } else {
                                ToastUtils.showShort("获取统计失败")
                            }
                        }
                }
            }
        }
    }


    // 复用数据收集的 ViewModel，用于加载统计页面
    val collectViewModel by viewModels<CollectViewModel>(
        factoryProducer = {
            DossierInjectorUtils.provideDossierBedsideCollectViewModelFactory()
        }
    )

    private fun initData() {
        mViewModel.homeStateLiveData.observe(this, object : MicroStateObserver<DossierHomeDataBean>() {
            // onStart fires on every load. The flag limits the spinner to the first load, so the
            // refreshes triggered by each onStart update the counts without a loading overlay.
            override fun onStart() {
                if (mIsFirstLoading) {
                    showLoading()
                    mIsFirstLoading = false
                }
            }
            override fun onDataChange(data: DossierHomeDataBean?) {
                dismissLoading()
                showData(data)
            }

            // On error only the spinner is cleared, so the tiles keep whatever counts were shown
            // before.
            override fun onError(e: Throwable) {
               dismissLoading()
            }
        })
        DossierProjectUtil.getCurProject().apply {
            // The title suffix depends on the project. For example, project "P06" named "X" shows
            // "X管理", and any other project named "X" shows "X诊后管理".
            tvHomeTitle.text = if (projectId == "P06") {
                projectName+"管理"
            }else{
                projectName+"诊后管理"
            }

        }
    }

    /**
     * initProject runs on every start, not only on creation, so the counts refresh when the user
     * returns from a child screen.
     */
    override fun onStart() {
        super.onStart()
        lifecycleScope.launchWhenStarted {
            mViewModel.initProject()
        }
    }


    /**
     * Writes each count with its unit suffix.
     */
    private fun showData(data: DossierHomeDataBean?) {
        tvHomePatientsDescription.text = data?.patinetCount + "人"
        tvInHospitalRecordDescription.text = data?.caseCount + "份"
        // The follow-up tile falls back to "0" for either missing value. For example, counts "3"
        // and "10" show "3/10", and a null bean shows "0/0".
        tvHomeFollowUpTaskDescription.text =
            (data?.followupCount0?:"0") + "/" + (data?.followupCountAll?:"0")
        // Shows baseline and follow-up upload counts on one line. For example, 5 and 2 give "基线：5
        // 随访：2".
        tvHomeReportDescription.text =  "基线：" +data?.upLoadCaseCount + "  " +"随访：" +data?.upLoadFollowupCount
    }



}
