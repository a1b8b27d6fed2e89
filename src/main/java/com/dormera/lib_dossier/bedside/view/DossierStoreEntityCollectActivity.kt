/*
 * Runs the form-collection screen for one archive entity, with the form fragments inside the
 * NavHostFragment nav_form_collect and all data held in a CollectViewModel that is also used as a
 * DossierStrokeEntityCollectViewModel. Startup order matters: initIntentData copies the intent
 * extras into the view model and stops everything when a required one is empty, then findView
 * binds the views, initView wires the clicks and sets the initial visibility, and initData loads
 * the forms and registers the LiveData observers. Each time the current form, the item data, the
 * entity status or the case info changes, setStateBtnVisibility recomputes which single state
 * button group is shown. The entity-info, menu and report lists are ListPopupWindows built only
 * after data arrives, and boolean flags keep clicks from touching them earlier. Results from the
 * audit screen and from the barcode scanner come back through onActivityResult.
 */
package com.dormera.lib_dossier.bedside.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.ListPopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntityCollectViewModel
import com.dormera.lib_dossier.entity.model.response.CaseInfo
import com.dormera.lib_dossier.entity.model.response.EntityCommitResponseData
import com.dormera.lib_dossier.entity.model.response.toDossierStrokeEntity
import com.dormera.lib_dossier.patient.widget.DossierEntityPatientCard2View
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierEntityUtil
import com.dormera.lib_dossier.util.DossierFormGroupUtil
import com.dormera.lib_dossier.util.DossierListPopupWindowUtil
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_form_collect.event.DossierScanResultEvent
import com.dormera.lib_form_collect.model.FragmentFormItemInfo
import com.dormera.lib_form_collect.util.FCDateTimeUtil
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.setStatusBar
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus

/**
 * 档案采集
 */
@Suppress("DEPRECATION")
class DossierStoreEntityCollectActivity : BaseNoBindingActivity() {

    /**
     * Read from EXTRA_STROKE_HOSPITAL in initData. When true, the save container, the sync entry
     * and the referral entry are hidden, and the file-upload menu item is not added.
     */
    var isTagStrokeHospital = false

    private lateinit var ll_save_container: LinearLayout
    private lateinit var btnSave: TextView
    private lateinit var btnCommit: TextView
    private lateinit var btnCancelCommit: TextView
    private lateinit var ll_have_commit_container: LinearLayout
    private lateinit var re_commit_container: FrameLayout
    private lateinit var cancel_audit_container: FrameLayout
    private lateinit var btn_audit: TextView
    private lateinit var btn_re_commit: TextView
    private lateinit var btnCancelAudit: TextView

    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var viewPopWindowAnchor: View
    private lateinit var tvSyncData: LinearLayout
    private lateinit var tv_audit_opinion : TextView
    private lateinit var tv_audit_opinion_2 : TextView

    private lateinit var iv_menu : ImageView
    private lateinit var view_menu_pop_window_anchor : View
    private lateinit var view_report_pop_window_anchor : View

    private lateinit var mAuditOpinionPopView : View
    /**
     * Created in initPopupWindow during initView. showAuditOpinion toggles it between shown and
     * dismissed.
     */
    private var mAuditOpinionPopupWindow: PopupWindow? = null

    private lateinit var cl_form_header : ConstraintLayout

    private lateinit var ll_report : LinearLayout
    private lateinit var ll_chaosheng_report : LinearLayout
    private lateinit var ll_zhuan_zhen: LinearLayout

    /**
     * The factory comes from MViewModelFactoryProvider. The myViewModel getter casts this same
     * instance, so the factory must produce a DossierStrokeEntityCollectViewModel; any other type
     * makes that getter throw ClassCastException.
     */
    internal val mViewModel: CollectViewModel by viewModels<CollectViewModel>(
        factoryProducer = MViewModelFactoryProvider
    )

    internal val myViewModel: DossierStrokeEntityCollectViewModel
        get() = mViewModel as DossierStrokeEntityCollectViewModel

    private lateinit var dossierPatientCardView: DossierEntityPatientCard2View

    private lateinit var ivEntityInfo2 : ImageView

    private lateinit var mEntityInfoListPopupWindow : ListPopupWindow
    /**
     * The popup is lateinit and is only built when bedsideDetailLiveData emits a case. Until then
     * this flag makes clicks on ivEntityInfo2 return early, so they cannot throw
     * UninitializedPropertyAccessException.
     */
    private var mIsEntityInfoListPopupWindowInit : Boolean = false

    private lateinit var mMenuListPopupWindow : ListPopupWindow
    /**
     * Set in initMenuPopupWindow, which runs after loadFormAndData. mMenuList is filled in several
     * places: the time-axis item in initView, the file-upload item in initData and the follow-up
     * items in generateMenuList.
     */
    private var mIsMenuListPopupWindowInit : Boolean = false
    private val mMenuList : ArrayList<String> = ArrayList()

    private lateinit var mReportListPopupWindow : ListPopupWindow
    /**
     * Set together with the menu flag in initMenuPopupWindow. The report list is therefore only
     * available after the forms have loaded.
     */
    private var mIsReportMenuListPopupWindowInit : Boolean = false
    private val mReportMenuList : ArrayList<String> = ArrayList()

    /**
     * Fetched after loadFormAndData. It is serialized to JSON and handed to
     * DossierFileUploadActivity when the file-upload menu item is tapped.
     */
    private var mFileUploadFormDesignDataList : List<FormDesignData>? = null

    /**
     * Until the first setCaseInfo call, the card is kept INVISIBLE rather than VISIBLE, so it
     * holds its layout space without showing empty fields.
     */
    private var isSetPatientCardInfo = false

    /**
     * Menu labels for the follow-up archives. generateMenuList maps the codes "003", "006" and
     * "012" to these labels, and getFollowupEntity maps them back.
     */
    private val MENU_ITEM_FOLLOW_VISIT_NAME_3 = "3月随访"
    private val MENU_ITEM_FOLLOW_VISIT_NAME_6 = "6月随访"
    private val MENU_ITEM_FOLLOW_VISIT_NAME_12 = "12月随访"

    override fun layoutId(): Int {
        return R.layout.do_activity_dossier_bedside_collect
    }

    /**
     * initIntentData must run first, because initView and initData read systemId and sourceCaseId
     * from the view model. A negative result means finish() has already been called, so no views
     * are bound.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        if (initIntentData() < 0) {
            return
        }
        findView()
        initView()
        initData()
    }

    /**
     * Returns -1 after a toast and finish() when entityId, caseUid or formGroup is empty, and 0
     * otherwise. A missing sourceCaseId or sourceType is stored as an empty string.
     */
    private fun initIntentData() : Int{
        val entityId = intent.getStringExtra(EXTRA_ENTITY_ID)
        val caseUid = intent.getStringExtra(EXTRA_CASE_UID)
        val formGroup = intent.getStringExtra(EXTRA_FORM_GROUP)

        val systemId = intent.getStringExtra(EXTRA_SYSTEM_ID)
        val sourceCaseId = intent.getStringExtra(EXTRA_SOURCE_CASE_ID)?: ""
        val sourceType = intent.getStringExtra(EXTRA_SOURCE_TYPE)?: ""

        if (TextUtils.isEmpty(entityId) || TextUtils.isEmpty(caseUid) || TextUtils.isEmpty(formGroup)) {
            ToastUtils.showShort("参数不能未空")
            finish()
            return -1
        }

        mViewModel.setFormGroup(formGroup!!)

        myViewModel.entityId = entityId!!
        myViewModel.caseUid = caseUid!!
        // startForResult always puts a non-null systemId, so this !! holds for every launch made
        // through it.
        myViewModel.systemId = systemId!!

        myViewModel.sourceCaseId = sourceCaseId
        myViewModel.sourceType = sourceType

        return 0
    }

    private fun findView() {
        btnSave = findViewById(R.id.btn_save)
        btnCommit = findViewById(R.id.btn_commit)
        btnCancelCommit = findViewById(R.id.btn_cancel_commit)
        ll_have_commit_container = findViewById(R.id.ll_have_commit_container)
        re_commit_container = findViewById(R.id.re_commit_container)
        cancel_audit_container = findViewById(R.id.cancel_audit_container)
        btn_audit = findViewById(R.id.btn_audit)
        btn_re_commit = findViewById(R.id.btn_re_commit)
        btnCancelAudit = findViewById(R.id.btn_cancel_audit)

        dossierPatientCardView = findViewById(R.id.dossierPatientCardView)
        ivEntityInfo2 = findViewById(R.id.iv_entity_info_2)

        ivBack = findViewById(R.id.iv_back)
        tvTitle = findViewById(R.id.tv_title)
        viewPopWindowAnchor = findViewById(R.id.view_pop_window_anchor)
        tvSyncData = findViewById(R.id.tv_sync_data)
        tv_audit_opinion = findViewById(R.id.tv_audit_opinion)
        tv_audit_opinion_2 = findViewById(R.id.tv_audit_opinion_2)
        iv_menu = findViewById(R.id.iv_menu)
        view_menu_pop_window_anchor = findViewById(R.id.view_menu_pop_window_anchor)
        view_report_pop_window_anchor = findViewById(R.id.view_report_pop_window_anchor)
        cl_form_header = findViewById(R.id.cl_form_header)

        ll_report = findViewById(R.id.ll_report)
        ll_chaosheng_report = findViewById(R.id.ll_chaosheng_report)
        ll_zhuan_zhen = findViewById(R.id.ll_zhuan_zhen)
        ll_save_container = findViewById(R.id.ll_save_container)
    }

    /**
     * Wires every click, hides the card, the header and all state buttons until data arrives, and
     * fills the static menu and report entries by project and archive type.
     */
    private fun initView() {
        setStatusBar(false, R.color.do_toolbar_bg, isUseDarkText = true)

        initPopupWindow()

        // Each guarded listener passes the view's hash code to LimitClickUtil.isFastCLick and
        // drops the click when it reports a repeat. The same pattern repeats below.
        btnSave.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            saveFormData()
        }

        btnCommit.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            // setStateBtnVisibility shows btnCommit using only the root-form check in
            // isShowSubmitBtn. The full conditions are therefore checked here at click time, and a
            // toast explains a refusal. Those conditions are: a status from before commit, no
            // unsaved data, and every required item filled.
            if (!isShowCommitBtn()) {
                ToastUtils.showShort(getString(R.string.do_entity_submit_error))
                return@setOnClickListener
            }

            commitEntity()
        }

        btnCancelCommit.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            cancelCommitEntity()
        }

        btn_audit.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            auditEntity()
        }

        // Re-commit goes through the same commitEntity path as the first commit.
        btn_re_commit.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            commitEntity()
        }

        btnCancelAudit.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            cancelAuditEntity()
        }

        tv_audit_opinion.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            showAuditOpinion()
        }

        tv_audit_opinion_2.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            showAuditOpinion()
        }

        // This listener has no fast-click guard. It does nothing until the entity-info popup has
        // been built from the loaded case.
        ivEntityInfo2.setOnClickListener {
            if (!mIsEntityInfoListPopupWindowInit) {
                return@setOnClickListener
            }

            mEntityInfoListPopupWindow.show()
        }

        // With unsaved data on the current fragment, the user must confirm giving it up. Otherwise
        // popBackStack steps back one form, or finishes the activity when already at the root.
        ivBack.setOnClickListener {
            if (mViewModel.isCurFragmentDataNeedSave()) {
                showGiveUpDataMessage()
            } else {
                popBackStack()
            }
        }

        // Syncing needs a source case id and a loaded case. When Match_Code is "1", a confirmation
        // dialog with InitViewDialogDismissHandler is shown first. Otherwise the loader runs
        // straight away.
        tvSyncData.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(myViewModel.sourceCaseId)) {
                ToastUtils.showShort("参数异常")
                return@setOnClickListener
            }

            val caseInfo = myViewModel.bedsideDetailLiveData.value
            if (caseInfo == null) {
                return@setOnClickListener
            }

            if (caseInfo.Match_Code.contentEquals("1")) {
                DossierDialogUtil.showCommonMessageDialog(
                    this,
                    getString(R.string.do_entity_tbxts_y),
                    onConfirm = InitViewDialogDismissHandler(this)
                )
            } else {
                // The loader is invoked with the launched coroutine's scope as its argument, so it
                // only runs once the activity is at least STARTED.
                lifecycleScope.launchWhenStarted {
                    InitViewSZCloudDetailLoader(this@DossierStoreEntityCollectActivity)(this)
                }
            }
        }

        iv_menu.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            if (!mIsMenuListPopupWindowInit) {
                return@setOnClickListener
            }

            mMenuListPopupWindow.show()
        }

        ll_report.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            // Example: for project P15 with a system-id label other than the follow-up label, both
            // parts of the condition are false, so the report popup opens. For any other project,
            // or for a follow-up archive, report "R01" loads directly.
            if ((!DossierProjectUtil.getCurProject().projectId.equals("P06") &&
                        !DossierProjectUtil.getCurProject().projectId.equals("P15") &&
                        !DossierProjectUtil.getCurProject().projectId.equals("P16")) ||
                    DossierSystemIdUtil.getSystemIdLabel(myViewModel.systemId)
                    == resources.getString(R.string.do_followup_entity)
            ) {
                //P06/P15/P16以外的项目 和 随访档案 直接上报
                loadReport("R01")
            } else {
                //P06/P15/P16项目显示可选的上报列表
                if (!mIsReportMenuListPopupWindowInit) {
                    return@setOnClickListener
                }
                mReportListPopupWindow.show()
            }
        }

        ll_chaosheng_report.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            loadReport("R03")
        }

        // The loading dialog cannot be cancelled. What happens next is left to
        // InitViewCaseDataLoader.
        ll_zhuan_zhen.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }

            showLoading(cancelable = false)
            lifecycleScope.launchWhenStarted {
                InitViewCaseDataLoader(this@DossierStoreEntityCollectActivity)()
            }
        }

        // The referral entry is hidden for follow-up archives.
        isShowZhuanZhenVisiblility()

        // INVISIBLE keeps the layout space that GONE would collapse. patientCardViewSwitch decides
        // the final visibility later.
        dossierPatientCardView.visibility = View.INVISIBLE
        cl_form_header.visibility = View.INVISIBLE

        btnSave.visibility = View.GONE
        btnCommit.visibility = View.GONE
        ll_have_commit_container.visibility = View.GONE
        re_commit_container.visibility = View.GONE
        cancel_audit_container.visibility = View.GONE

        tvSyncData.visibility = View.GONE

        // Shown at first. patientCardViewSwitch hides it later when mMenuList is empty or a nested
        // form is open.
        iv_menu.visibility = View.VISIBLE

        // The time-axis entry is added only for projects other than P06, P15 and P16, and only for
        // non-follow-up archives.
        if (!DossierProjectUtil.getCurProject().projectId.equals("P06") &&
            !DossierProjectUtil.getCurProject().projectId.equals("P15") &&
            !DossierProjectUtil.getCurProject().projectId.equals("P16") &&
            DossierSystemIdUtil.getSystemIdLabel(myViewModel.systemId) != resources.getString(R.string.do_followup_entity)) {
            mMenuList.add(getString(R.string.do_time_axjs))
        }

        // The report popup's click handler maps do_report to "R01", do_report_chaosheng to "R03"
        // and do_report_manbing to "R04".
        if (DossierProjectUtil.getCurProject().projectId.equals("P06") ||
            DossierProjectUtil.getCurProject().projectId.equals("P15") ||
            DossierProjectUtil.getCurProject().projectId.equals("P16")) {
            mReportMenuList.add(resources.getString(R.string.do_report))
            mReportMenuList.add(resources.getString(R.string.do_report_chaosheng))
            mReportMenuList.add(resources.getString(R.string.do_report_manbing))
        } else {
            mReportMenuList.add(resources.getString(R.string.do_report))
            mReportMenuList.add(resources.getString(R.string.do_report_chaosheng))
        }

        // Sets the first sync visibility from sourceCaseId and the archive type. initData reads
        // this value before loading.
        refreshSyncDataState()
    }

    private fun isShowZhuanZhenVisiblility() {
        if (DossierSystemIdUtil.getSystemIdLabel(myViewModel.systemId) == resources.getString(R.string.do_followup_entity)) {
            ll_zhuan_zhen.visibility = View.GONE
        }
    }

    internal fun startZhuanZhen() {
        val caseInfo = myViewModel.bedsideDetailLiveData.value

        if (caseInfo == null) {
            ToastUtils.showShort("未获取到档案信息")
            return
        }

        val intent = Intent()
        intent.action = "com.dormera.emr.lstd_public.referral"
        intent.putExtra("referral", Gson().toJson(caseInfo.toDossierStrokeEntity()))
        startActivity(intent)
    }

    /**
     * The popup is 240dp wide (from jh_dp_240), wraps its height and is focusable. Touching
     * outside it dismisses it.
     */
    private fun initPopupWindow() {
        mAuditOpinionPopView = layoutInflater.inflate(R.layout.do_view_audit_opinion_tip, null)

        mAuditOpinionPopupWindow = PopupWindow(
            mAuditOpinionPopView, resources.getDimensionPixelOffset(R.dimen.jh_dp_240),
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        mAuditOpinionPopupWindow!!.isOutsideTouchable = true
    }

    /**
     * Loading is dismissed on every emitted result, and the report's address opens in the web view.
     */
    private fun loadReport(type : String) {
        // showLoading runs inside the coroutine, so it only appears once the activity is started.
        // ReportCollector receives each value of the flow returned for the given type.
        lifecycleScope.launchWhenStarted {
            showLoading()
            myViewModel.loadReport(type).collect(ReportCollector(this@DossierStoreEntityCollectActivity))
        }
    }

    private fun loadChaoShengReport() {
        lifecycleScope.launchWhenStarted {
            showLoading()
            myViewModel.loadChaoShengReport().collect(ChaoShengReportCollector(this@DossierStoreEntityCollectActivity))
        }
    }

    /**
     * Writes the in-hospital data into the open form, asking first when it would overwrite
     * filled items.
     */
    internal fun syncSZCloudDataToOpenForm() {
        // Returns silently when there is no current form or its formId is empty.
        val formId = mViewModel.curFragmentParentIdLiveData.value?.formId?.takeIf { it.isNotEmpty() } ?: return
        if (myViewModel.isOverwriteDataBySZCloudData(formId)) {
            DossierDialogUtil.showCommonMessageDialog(this, getString(R.string.do_entity_tbxts_y), onConfirm = {
                it.dismiss()
                syncSZCloudData(formId)
            })
        } else {
            syncSZCloudData(formId)
        }
    }

    /**
     * A state of 0 means success; any other value shows the failure toast.
     */
    private fun syncSZCloudData(formId : String) {
        lifecycleScope.launchWhenStarted {
            val state =
                myViewModel.syncSZCloudData(formId)
            if (state == 0) {
                ToastUtils.showShort("数据已同步")
            } else {
                ToastUtils.showShort("数据同步失败")
            }
        }
    }

    /**
     * 同步住院患者信息
     */
    internal suspend fun getSZCloudInHospitalPatientDetail() {
        // Without a source case id there is nothing to fetch, and no loading dialog is shown.
        if (TextUtils.isEmpty(myViewModel.sourceCaseId)) {
            return
        }

        // The loading dialog cannot be cancelled. When the callback's ret is -1, it is dismissed
        // and the server's msg is shown. On any other ret, this method itself does not dismiss it.
        showLoading("数据正在同步中，请稍等", false)
        myViewModel.getSZCloudInHospitalPatientDetail {
            if (it.ret == -1) {
                dismissLoading()
                ToastUtils.showShort(it.msg)
                return@getSZCloudInHospitalPatientDetail
            }

            lifecycleScope.launchWhenStarted {
                SZCloudInHospitalPatientDetailLoader(this@DossierStoreEntityCollectActivity)()
            }
        }
    }

    /**
     * Runs on every bedsideDetailLiveData emission and replaces the popup with one built from the
     * latest case. No item-click listener is passed.
     */
    private fun initListPopupWindow(caseInfo: CaseInfo) {
        val entityInfoList = getEntityInfoList(caseInfo)

        mEntityInfoListPopupWindow = DossierListPopupWindowUtil.initializeListPopupMenuLeft(this, entityInfoList, viewPopWindowAnchor, null)
        mIsEntityInfoListPopupWindowInit = true
    }

    /**
     * A tapped item is handled by the first branch that matches, in this order: the time-axis
     * label, then the file-upload label (only if upload forms exist), then follow-up labels (only
     * once the follow-up list has loaded). Example: tapping the 6-month label gives code "006". If
     * that case is not the one already open, this activity starts again for it with the project's
     * follow-up system id.
     */
    private fun initMenuPopupWindow() {
        mMenuListPopupWindow = DossierListPopupWindowUtil.initializeListPopupMenuLeft(this, mMenuList, view_menu_pop_window_anchor,
            object : DossierListPopupWindowUtil.onItemClickListener{
                override fun onItemClick(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    if (mMenuList[position] == getString(R.string.do_time_axjs)) {
                        //时间轴
                        DossierTimeAxisActivity.start(this@DossierStoreEntityCollectActivity,
                            myViewModel.bedsideDetailLiveData.value?.Name.toString(), myViewModel.systemId, myViewModel.caseUid)
                    } else if (!mFileUploadFormDesignDataList.isNullOrEmpty() && mMenuList[position] == getString(R.string.do_collect_file_upload_title)) {
                        val mFileUploadFormJsonstr = Gson().toJson(mFileUploadFormDesignDataList)
                        DossierFileUploadActivity.start(this@DossierStoreEntityCollectActivity, mFileUploadFormJsonstr,
                            myViewModel.bedsideDetailLiveData.value?.Name.toString(), myViewModel.systemId, myViewModel.caseUid)
                    } else if (myViewModel.followupListLiveData.value != null) {
                        //随访
                        if (position < mMenuList.size) {
                            val menuItem = mMenuList[position]
                            val entityInfo = getFollowupEntity(menuItem)
                            if (entityInfo != null) {
                                // If the open archive already has this follow-up code, the jump is
                                // skipped because it would reopen the same archive.
                                if (myViewModel.bedsideDetailLiveData.value?.Follow_Visit_Name == entityInfo.Follow_Visit_Name) {
                                    ToastUtils.showShort("当前档案已是选择的档案, 无需跳转")
                                } else {
                                    startForResult(
                                        this@DossierStoreEntityCollectActivity,
                                        entityInfo.EntityID,
                                        entityInfo.UID,
                                        DossierSystemIdUtil.getCurProjectFollowupSystemId(),
                                        sourceType = entityInfo.Source_Type
                                    )
                                }
                            }
                        }
                        mMenuListPopupWindow.dismiss()
                    }
                    mMenuListPopupWindow.dismiss()
                }
            })

        mIsMenuListPopupWindowInit = true

        // The report popup is built here as well, anchored to view_report_pop_window_anchor. Each
        // tap loads the report type mapped from the tapped label.
        mReportListPopupWindow = DossierListPopupWindowUtil.initializeListPopupMenuLeft(this, mReportMenuList, view_report_pop_window_anchor,
            object : DossierListPopupWindowUtil.onItemClickListener{
                override fun onItemClick(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    if (mReportMenuList[position] == getString(R.string.do_report)) {
                        loadReport("R01")
                    } else if (mReportMenuList[position] == getString(R.string.do_report_chaosheng)) {
                        loadReport("R03")
                    } else if (mReportMenuList[position] == getString(R.string.do_report_manbing)) {
                        loadReport("R04")
                    }
                    mReportListPopupWindow.dismiss()
                }
            })

        mIsReportMenuListPopupWindowInit = true
    }

    /**
     * Maps a follow-up menu label to its code and returns the first follow-up case with that code.
     * Returns null when the follow-up list has not loaded or holds no match.
     */
    private fun getFollowupEntity(menuItem : String) : CaseInfo? {
        var follow_Visit_Name = ""
        if (menuItem == MENU_ITEM_FOLLOW_VISIT_NAME_3) {
            follow_Visit_Name= "003"
        } else if (menuItem == MENU_ITEM_FOLLOW_VISIT_NAME_6) {
            follow_Visit_Name = "006"
        } else if (menuItem == MENU_ITEM_FOLLOW_VISIT_NAME_12) {
            follow_Visit_Name = "012"
        }

        myViewModel.followupListLiveData.value?.let {
            for (element in it) {
                if (element.Follow_Visit_Name == follow_Visit_Name) {
                    return element
                }
            }
        }

        return null
    }

    /**
     * The creator line is added only when a creator name exists. The creation time is always
     * added, converted from UTC to local time as "yyyy-MM-dd HH:mm". The source line is added only
     * when the source maps to a label.
     */
    private fun getEntityInfoList(caseInfo: CaseInfo) : ArrayList<String> {
        val list = ArrayList<String>()

        if (!TextUtils.isEmpty(caseInfo.CreatorName)) {
            list.add("建档人: " + caseInfo.CreatorName)
        }
        list.add("建档时间: " + FCDateTimeUtil.utc2Local_2(caseInfo.CreateTime, "yyyy-MM-dd HH:mm"))

        if (!TextUtils.isEmpty(DossierEntityUtil.getEntitySourceLabel(caseInfo.Source))) {
            list.add("档案来源: " + DossierEntityUtil.getEntitySourceLabel(caseInfo.Source))
        }

        return list
    }

    /**
     * Appends one menu label for each follow-up case whose code is "003", "006" or "012". Other
     * codes are skipped, and an empty list adds nothing.
     */
    private fun generateMenuList(followupList : List<CaseInfo>) {
        if (followupList.isEmpty()) {
            return
        }

        for (caseInfo in followupList) {
            val followVisitName = caseInfo.Follow_Visit_Name
            when (followVisitName) {
                "003" -> {
                    mMenuList.add(MENU_ITEM_FOLLOW_VISIT_NAME_3)
                }
                "006" -> {
                    mMenuList.add(MENU_ITEM_FOLLOW_VISIT_NAME_6)
                }
                "012" -> {
                    mMenuList.add(MENU_ITEM_FOLLOW_VISIT_NAME_12)
                }
            }
        }
    }

    private fun saveFormData() {
        // Saving is stopped by the first of two checks that applies. If neither applies,
        // updateEntity runs and its result arrives through loadBedsideUpdateStateLiveData.
        lifecycleScope.launchWhenCreated {
            // When no form is current, formId.toString() yields the text "null", and that text is
            // what the check receives.
            if (myViewModel.isThrombolyticCation(myViewModel.curFragmentParentIdLiveData.value?.formId.toString())) {
                DossierDialogUtil.showCommonMessageDialog(
                    this@DossierStoreEntityCollectActivity, getString(R.string.do_entity_save_error),
                    onConfirm = SaveFormDataDismissFirst)
                return@launchWhenCreated
            }

            // A differing standard offers two buttons: the right (confirm) one only closes the
            // dialog, and the left one saves anyway. Without either check blocking, the entity is
            // updated directly.
            val isDiffer = myViewModel.getDifferIsStandart(
                myViewModel.curFragmentParentIdLiveData.value?.formId.toString(),
                myViewModel.curFragmentParentIdLiveData.value?.parentId.toString(),
                DossierProjectUtil.getCurProject().projectId)
            if (isDiffer) {
                DossierDialogUtil.showCommonMessageDialog(this@DossierStoreEntityCollectActivity, getString(R.string.fc_give_up_tip),
                    onConfirm = SaveFormDataDismissSecond, onCancel = SaveFormDataUpdater(this@DossierStoreEntityCollectActivity), false,
                    resources.getString(R.string.fc_give_jxbc), resources.getString(R.string.fc_give_cxtx))
            } else {
                myViewModel.updateEntity()
            }
        }
    }

    /**
     * 提交
     */
    private fun commitEntity() {
        // Asks the view model for entity state 2. The UI is updated by the LiveData observers
        // registered in initData.
        lifecycleScope.launchWhenCreated {
            myViewModel.updateEntityState(2)
        }
    }

    /**
     * 取消审核
     */
    private fun cancelAuditEntity() {
        // Requests entity state 2 from the view model.
        lifecycleScope.launchWhenCreated {
            myViewModel.updateEntityState(2)
        }
    }

    /**
     * 展示审核意见
     */
    private fun showAuditOpinion() {
        // A second tap on either audit-opinion entry closes the open popup.
        if (mAuditOpinionPopupWindow != null && mAuditOpinionPopupWindow!!.isShowing) {
            mAuditOpinionPopupWindow?.dismiss()
        } else {
            val textView = mAuditOpinionPopView.findViewById<TextView>(R.id.tv_audit_opinion)
            // When no audit opinion is stored, a placeholder string is shown instead.
            val message = if (TextUtils.isEmpty(myViewModel.auditOpinion)) {
                getString(R.string.do_not_set_audit_opinion)
            } else {
                myViewModel.auditOpinion
            }
            textView?.text = message
            // Placed against the bottom of the decor view, with x and y offsets taken from
            // jh_dp_80 and jh_dp_95.
            mAuditOpinionPopupWindow?.showAtLocation(
                window.decorView, Gravity.BOTTOM,
                resources.getDimensionPixelOffset(R.dimen.jh_dp_80),
                resources.getDimensionPixelOffset(R.dimen.jh_dp_95)
            )
        }
    }

    /**
     * 取消提交
     */
    private fun cancelCommitEntity() {
        // Requests entity state 0 from the view model.
        lifecycleScope.launchWhenCreated {
            myViewModel.updateEntityState(0)
        }
    }

    /**
     * 审核档案
     */
    private fun auditEntity() {
        // The result comes back in onActivityResult under ENTITY_AUDIT_REQUEST_CODE, carrying the
        // updated case JSON and the audit opinion.
        DossierEntityAuditActivity.startForResult(
            this@DossierStoreEntityCollectActivity,
            myViewModel.caseUid,
            myViewModel.getStatus()
        )
    }

    /**
     * Applies the stroke-hospital flag, starts the form load, and registers every observer that
     * keeps the title, buttons, card and menus in step with the view model.
     */
    private fun initData() {
        isTagStrokeHospital = intent.getBooleanExtra(EXTRA_STROKE_HOSPITAL, false)

        if (isTagStrokeHospital) {
            ll_save_container.visibility = View.GONE
            tvSyncData.visibility = View.GONE

            ll_zhuan_zhen.visibility = View.GONE
        }

        mViewModel.setIsSkipFormList(true)

        lifecycleScope.launchWhenStarted {
            showLoading(cancelable = false)
            // Read before loading starts, so it reflects initView and the stroke-hospital flag
            // rather than any change made by form observers during the load.
            val isSyncDataShown = tvSyncData.visibility == View.VISIBLE

            val startTime = System.currentTimeMillis()
            val loadRet = myViewModel.loadFormAndData()
            dismissLoading()

            // Logs how many milliseconds loadFormAndData took.
            LogUtils.d("测试---加载表单-详情总时长--${System.currentTimeMillis() - startTime}")

            // -1 means the forms failed to load and -2 means the data failed. Any other negative
            // value is reported as an archive failure. Each case toasts and then calls finish().
            if (loadRet < 0) {
                when (loadRet) {
                    -1 -> ToastUtils.showShort("表单加载失败")
                    -2 -> ToastUtils.showShort("数据加载失败")
                    else -> ToastUtils.showShort("档案加载失败")
                }
                finish()
            }

            mFileUploadFormDesignDataList = myViewModel.getFileUploadFormDataList()
            val fileUploadFormDesignDataList = mFileUploadFormDesignDataList
            // Must be added before initMenuPopupWindow builds the menu from mMenuList.
            if (!fileUploadFormDesignDataList.isNullOrEmpty() && !isTagStrokeHospital) {
                mMenuList.add("文件上传")
            }

            initMenuPopupWindow()

            // The in-hospital data decides which forms show the sync entry.
            if (isSyncDataShown) {
                myViewModel.getSZCloudInHospitalPatientDetail(null)
                mViewModel.curFragmentParentIdLiveData.value?.let { refreshSyncDataState(it) }
            }
        }

        // Only a positive change count triggers a recompute of the state buttons.
        mViewModel.formItemDataChangeLiveData.observe(this) {
            if (it > 0) {
                setStateBtnVisibility()
            }
        }

        // A change of the current form refreshes the title, the buttons, the card visibility and
        // the sync entry together.
        mViewModel.curFragmentParentIdLiveData.observe(this) {
            // The title, buttons, card and sync entry all depend on which form is current and
            // whether it is nested. That is why they are refreshed together.
            refreshTitle(it)
            setStateBtnVisibility()
            patientCardViewSwitch()
            refreshSyncDataState(it)
        }

        // Adds the follow-up labels first, so patientCardViewSwitch sees the filled menu when it
        // decides whether to show iv_menu.
        myViewModel.followupListLiveData.observe(this) {
            it?.let { generateMenuList(it) }
            patientCardViewSwitch()
        }

        // Save result. onStart shows a loading dialog that cannot be cancelled. On success, the
        // save button is hidden, the card is refreshed, the backup map is cleared, the buttons are
        // recomputed and RESULT_OK is set so the caller learns the data changed. An error only
        // dismisses the loading dialog.
        myViewModel.loadBedsideUpdateStateLiveData.observe(this, object : MicroStateObserver<CaseInfo>() {
            override fun onDataChange(data: CaseInfo?) {
                dismissLoading()
                btnSave.visibility = View.GONE
                data?.let {
                    LogUtils.d("loadBedsideUpdateStateLiveData setCaseInfo")
                    setPatientCardInfo(it)
                }
                // Cleared before setStateBtnVisibility, which consults isCurFragmentDataNeedSave
                // when picking a button.
                mViewModel.removeItemDataBackUpMap()
                setStateBtnVisibility()
                ToastUtils.showShort("保存成功")
                setResult(RESULT_OK)
            }

            override fun onStart() {
                showLoading("保存中...", false)
            }

            override fun onError(e: Throwable) {
                dismissLoading()
            }
        })

        // State-change result. The response may carry no caseInfo, in which case the card keeps
        // its previous content while the buttons are still recomputed.
        myViewModel.loadBedsideCommitStateLiveData.observe(this, object : MicroStateObserver<EntityCommitResponseData>() {
            override fun onDataChange(data: EntityCommitResponseData?) {
                dismissLoading()
                btnSave.visibility = View.GONE
                data?.let {
                    it.caseInfo?.let {
                        setPatientCardInfo(it)
                    }
                }

                setStateBtnVisibility()
                setResult(RESULT_OK)
            }

            override fun onStart() {
                showLoading(cancelable = false)
            }

            override fun onError(e: Throwable) {
                dismissLoading()
            }
        })

        // Each detail emission refreshes the card and the entity-info popup, then calls setGraph.
        // setGraph rebuilds the navigation back stack from the graph's start destination, passing
        // the user JSON, caseUid, "systemID" and projectId as start arguments.
        myViewModel.bedsideDetailLiveData.observe(this) {
            it?.let {
                setPatientCardInfo(it)
                initListPopupWindow(it)
            }
            setStateBtnVisibility()

            // The !! throws when no NavHostFragment with id nav_form_collect is in the layout.
            val navController =
                (supportFragmentManager.findFragmentById(R.id.nav_form_collect) as NavHostFragment?)!!.navController

            val graphOptionsBundle = Bundle()
            graphOptionsBundle.putString("userJson", Gson().toJson(DossierCacheUtil.getUserBean()))
            graphOptionsBundle.putString("caseUid", myViewModel.caseUid)
            graphOptionsBundle.putString("systemID", myViewModel.systemId)
            graphOptionsBundle.putString("projectId", DossierProjectUtil.getCurProject().projectId)

            navController.setGraph(R.navigation.nav_form_collect, graphOptionsBundle)
        }

        // The reminder dialog appears only when remind_Code is "1" and the archive is not a
        // follow-up. Closing it marks the reminder as seen and starts a sync once the activity is
        // resumed.
        myViewModel.bedsideDetailResponseLiveData.observe(this) {
            it?.let {
                if (it.remind_Code != "1" ||
                    DossierSystemIdUtil.getSystemIdLabel(myViewModel.systemId) == resources.getString(R.string.do_followup_entity)) {
                    return@observe
                }

                DossierDialogUtil.showTbxtsEndDialog(this@DossierStoreEntityCollectActivity).setOnDismissListener {
                    lifecycleScope.launchWhenResumed {
                        InitDataEntityDismissLoader(this@DossierStoreEntityCollectActivity)()
                        // Runs after the loader returns, because both calls share one coroutine.
                        getSZCloudInHospitalPatientDetail()
                    }
                }
            }
        }

        myViewModel.itemEditableState.observe(this, this::initData28)
    }

    /**
     * Fills the card, marks it as filled so patientCardViewSwitch may show it, and rebuilds the
     * title from this case.
     */
    private fun setPatientCardInfo(caseInfo: CaseInfo) {
        dossierPatientCardView.setCaseInfo(caseInfo)
        isSetPatientCardInfo = true

        setPatientTitle(caseInfo)
        patientCardViewSwitch()
    }

    /**
     * Stays empty until the first case arrives. refreshTitle uses it in place of the system-id
     * label whenever it is set.
     */
    private var mPatientTitle : String = ""
    private fun setPatientTitle(caseInfo: CaseInfo) {
        val name = caseInfo.Name
        val sex = caseInfo.Sex_Name
        // Example: Age "45.0" parses to 45.0, truncates to 45 and becomes "45". A null or
        // non-numeric age becomes an empty string.
        val age = caseInfo.Age?.toDoubleOrNull()?.toInt()?.toString() ?: ""
        val follow_Visit_Name = caseInfo.Follow_Visit_Name

        val followVisitLabel = DossierEntityUtil.getFollowVisitNameLabel(follow_Visit_Name)

        var followVisitText = followVisitLabel

        // With label L, the text becomes " (L随访)". The title then reads name, two spaces, age, two
        // spaces, sex, then that suffix. Without a label, the empty label is appended.
        if (!TextUtils.isEmpty(followVisitLabel)) {
            followVisitText = " (" + followVisitLabel + "随访" + ")"
        }

        mPatientTitle = name + "  " + age + "  " + sex + followVisitText

        // With no current form yet, the title is left unchanged. The curFragmentParentIdLiveData
        // observer calls refreshTitle once a form is current.
        val curFragmentParentInfo = if (mViewModel.curFragmentParentIdLiveData.value != null) {
            mViewModel.curFragmentParentIdLiveData.value!!
        } else {
            return
        }

        refreshTitle(curFragmentParentInfo)
    }

    /**
     * Precedence runs from the current form item's nameZh, to the patient title, to the system-id
     * label. Example: a nested form with a nameZh shows that name, while a root item without
     * nameZh shows the patient title.
     */
    private fun refreshTitle(itemInfo: FragmentFormItemInfo) {
        var title = DossierSystemIdUtil.getSystemIdLabel(myViewModel.systemId)

        if (!TextUtils.isEmpty(mPatientTitle)) {
            title = mPatientTitle
        }

        val parentItem = mViewModel.getFormItem(itemInfo.formId, itemInfo.parentId)
        val nameZh = parentItem?.designData?.nameZh
        if (nameZh != null) {
            title = nameZh
        }

        tvTitle.text = title
    }

    /**
     * Initial rule: the sync entry is shown only when a source case id exists and the archive is
     * not a follow-up.
     */
    private fun refreshSyncDataState() {
        if (!TextUtils.isEmpty(myViewModel.sourceCaseId) &&
            DossierSystemIdUtil.getSystemIdLabel(myViewModel.systemId) != resources.getString(R.string.do_followup_entity)) {
            tvSyncData.visibility = View.VISIBLE
        } else {
            tvSyncData.visibility = View.GONE
        }
    }

    /**
     * Per-form rule, applied whenever the current form changes. The entry is hidden unless the
     * status is still before commit, and it is shown only on a "fcrt_item" parent whose form
     * canSyncSZCloudData accepts.
     */
    private fun refreshSyncDataState(itemInfo: FragmentFormItemInfo) {
        val isEditable = DossierEntityUtil.isBeforeCommitStatus(myViewModel.getStatus())
        if (!isEditable) {
            tvSyncData.visibility = View.GONE
            return
        }

        if (itemInfo.parentId == "fcrt_item"
            && myViewModel.canSyncSZCloudData(itemInfo.formId)) {
            tvSyncData.visibility = View.VISIBLE
        } else {
            tvSyncData.visibility = View.GONE
        }
    }

    /**
     * popBackStack returns false at the root destination, and in that case the activity finishes.
     */
    internal fun popBackStack() {
        val navController = findNavController(R.id.nav_form_collect)
        if (!navController.popBackStack()) {
            finish()
        }
    }

    /**
     * Confirming runs GiveUpDataMessageAction with the dialog once the activity is started.
     */
    private fun showGiveUpDataMessage() {
        DossierDialogUtil.showCommonMessageDialog(this, getString(R.string.do_give_up_data_tip), onConfirm = { dialog ->
            lifecycleScope.launchWhenStarted {
                GiveUpDataMessageAction(dialog, this@DossierStoreEntityCollectActivity)()
            }
        })
    }

    /**
     * A previous back-stack entry means a nested form is open, so the card, header and menu are
     * hidden. At the root, the card shows only after case info is set, and the menu shows only
     * when mMenuList has items.
     */
    private fun patientCardViewSwitch() {
        val previousBackStackEntry = findNavController(
            R.id.nav_form_collect
        ).previousBackStackEntry

        if (previousBackStackEntry != null) {
            dossierPatientCardView.visibility = View.GONE

            cl_form_header.visibility = View.GONE

            iv_menu.visibility = View.GONE
        } else {
            dossierPatientCardView.visibility = if (isSetPatientCardInfo) View.VISIBLE else View.INVISIBLE

            cl_form_header.visibility = View.VISIBLE

            if (mMenuList.isNotEmpty()) {
                iv_menu.visibility = View.VISIBLE
            } else {
                iv_menu.visibility = View.GONE
            }
        }
    }

    /**
     * Hides every group, then shows only the first that applies, in this order: cancel-commit,
     * cancel-audit (status "3"), save (unsaved data), re-commit (status "4"), commit. Example:
     * with status "4" and unsaved edits, save is shown and re-commit stays hidden until the save
     * succeeds.
     */
    private fun setStateBtnVisibility() {
        btnSave.visibility = View.GONE
        btnCommit.visibility = View.GONE
        ll_have_commit_container.visibility = View.GONE
        re_commit_container.visibility = View.GONE
        cancel_audit_container.visibility = View.GONE

        if (isShowCancelCommitBtn()) {
            ll_have_commit_container.visibility = View.VISIBLE
            return
        }

        if (isShowReAuditBtn()) {
            cancel_audit_container.visibility = View.VISIBLE
            return
        }

        if (mViewModel.isCurFragmentDataNeedSave()) {
            btnSave.visibility = View.VISIBLE
            return
        }

        if (isShowReCommitBtn()) {
            re_commit_container.visibility = View.VISIBLE
            return
        }

        if (isShowSubmitBtn()) {
            btnCommit.visibility = View.VISIBLE
        }
    }

    /**
     * 取消提交按钮显示条件
     */
    private fun isShowCancelCommitBtn() : Boolean {
        // Each isShow check returns false while a nested form is open, so state buttons appear
        // only on the root form.
        val previousBackStackEntry = findNavController(R.id.nav_form_collect).previousBackStackEntry
        if (previousBackStackEntry != null) {
            return false
        }

        // A null status hides the button, as does any status that isCommitStatus rejects.
        val status = myViewModel.getStatus() ?: return false
        if (!DossierEntityUtil.isCommitStatus(status)) {
            return false
        }

        return true
    }

    /**
     * Only checks for the root form. The stricter gate is isShowCommitBtn, run when the button is
     * clicked.
     */
    private fun isShowSubmitBtn() : Boolean {
        val previousBackStackEntry = findNavController(R.id.nav_form_collect).previousBackStackEntry
        if (previousBackStackEntry != null) {
            return false
        }

        return true
    }

    /**
     * 再次审核按钮显示条件
     */
    private fun isShowReAuditBtn() : Boolean {
        val previousBackStackEntry = findNavController(R.id.nav_form_collect).previousBackStackEntry
        if (previousBackStackEntry != null) {
            return false
        }

        // Only the exact status "3" shows the cancel-audit group.
        val status = myViewModel.getStatus() ?: return false
        if (status != "3") {
            return false
        }

        return true
    }

    /**
     * 重新提交按钮显示条件
     */
    private fun isShowReCommitBtn() : Boolean {
        val previousBackStackEntry = findNavController(R.id.nav_form_collect).previousBackStackEntry
        if (previousBackStackEntry != null) {
            return false
        }

        // Only the exact status "4" shows the re-commit group.
        val status = myViewModel.getStatus() ?: return false
        if (status != "4") {
            return false
        }

        return true
    }

    /**
     * 提交档案按钮显示条件
     */
    private fun isShowCommitBtn() : Boolean {
        // All of these must hold: the root form, a non-null status from before commit, no unsaved
        // data on the current fragment, and every required item filled.
        val previousBackStackEntry = findNavController(R.id.nav_form_collect).previousBackStackEntry
        if (previousBackStackEntry != null) {
            return false
        }

        val status = myViewModel.getStatus()
        if (status == null) {
            return false
        }

        if (!DossierEntityUtil.isBeforeCommitStatus(status)) {
            return false
        }

        if (mViewModel.isCurFragmentDataNeedSave()) {
            return false
        }

        if (!mViewModel.isUnDataAllRequiredFilled()) {
            return false
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After a successful audit, RESULT_OK is passed on to this activity's caller and the
        // returned opinion is stored, with a missing one stored as an empty string.
        if (resultCode == Activity.RESULT_OK && requestCode == DossierEntityAuditActivity.ENTITY_AUDIT_REQUEST_CODE) {
            setResult(Activity.RESULT_OK)

            val caseInfoStr = data?.getStringExtra("caseInfo")
            val auditOpinion = data?.getStringExtra("auditOpinion")

            myViewModel.auditOpinion = auditOpinion ?: ""

            // A malformed case JSON is only logged, and the case is then not refreshed.
            try {
                val caseInfo = Gson().fromJson(caseInfoStr, CaseInfo::class.java)
                lifecycleScope.launchWhenStarted {
                    myViewModel.refreshCaseInfo(caseInfo)
                }
            } catch (e: Exception) {
                LogUtils.e("caseInfo fromJson error " + e.message)
            }
        }

        // Every result, including the audit one, is also offered to IntentIntegrator. A scan
        // result with content is posted on the default EventBus as a DossierScanResultEvent, and a
        // cancelled scan with null contents is dropped. Only results that are not scans reach
        // super.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents != null) {
                val scanEvent = DossierScanResultEvent(result.contents)
                EventBus.getDefault().post(scanEvent)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Same rule as the back icon. With nothing to save, the default back handling runs.
     */
    override fun onBackPressed() {
        if (mViewModel.isCurFragmentDataNeedSave()) {
            showGiveUpDataMessage()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val EXTRA_ENTITY_ID = "entityId"
        private const val EXTRA_CASE_UID = "caseUid"
        private const val EXTRA_FORM_GROUP = "formGroup"

        private const val EXTRA_SYSTEM_ID = "systemId"
        private const val EXTRA_SOURCE_CASE_ID = "sourceCaseId"
        private const val EXTRA_SOURCE_TYPE = "sourceType"

        private const val EXTRA_STROKE_HOSPITAL = "isStrokeHospital"

        /**
         * Default request code for startForResult. Follow-up jumps from the menu also use it.
         */
        const val BEDSIDE_COLLECT_REQUEST_CODE = 220


        /**
         * Returns false after a toast when entityId or caseUid is empty, and true once the
         * activity is launched. The form group is derived from systemId through
         * DossierFormGroupUtil; if that comes back empty, initIntentData finishes the new screen.
         */
        fun startForResult(
            activity: Activity, entityId: String?, caseUid: String?,
            systemId: String, sourceCaseId : String? = "", sourceType : String? = "",
            isTagStrokeHospital: Boolean = false, requestCode: Int = BEDSIDE_COLLECT_REQUEST_CODE
        ) : Boolean {
            if (TextUtils.isEmpty(entityId) || TextUtils.isEmpty(caseUid)) {
                ToastUtils.showShort("entityId或caseUid为空")
                return false
            }

            val intent = Intent(activity, DossierStoreEntityCollectActivity::class.java)
            intent.putExtra(EXTRA_ENTITY_ID, entityId)
            intent.putExtra(EXTRA_CASE_UID, caseUid)
            intent.putExtra(EXTRA_SYSTEM_ID, systemId)
            intent.putExtra(EXTRA_FORM_GROUP, DossierFormGroupUtil.getCommonFormGroup(systemId))
            intent.putExtra(EXTRA_SOURCE_CASE_ID, sourceCaseId)
            intent.putExtra(EXTRA_SOURCE_TYPE, sourceType)
            intent.putExtra(EXTRA_STROKE_HOSPITAL, isTagStrokeHospital)
            activity.startActivityForResult(intent, requestCode)

            return true
        }
    }

    private fun initData28(b: Boolean?) {
    }
}
