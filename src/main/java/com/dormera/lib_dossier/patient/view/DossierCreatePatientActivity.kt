/*
 * Screen for creating a new patient record from a dynamic form group. Callers start it through
 * startForResult, which packs the form group, source type, source case ID, separation time and an
 * optional pre-fill map (as JSON) into the intent. initActivity reads these into the view model,
 * then loads the form designs and applies the pre-fill. Confirming checks required fields and asks
 * the view model to create the patient; its state LiveData drives the loading indicator, the
 * RESULT_OK result and a dialog offering bedside collection. Results from the card reader and
 * barcode scanner come back through onActivityResult.
 */
package com.dormera.lib_dossier.patient.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.ocr.model.ReadCardResultBean
import com.dormera.lib_dossier.ocr.view.ReadCardActivity
import com.dormera.lib_dossier.patient.model.response.CreatePatientResponseData
import com.dormera.lib_dossier.patient.viewmodel.DossierCreatePatientViewModel
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierEventUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_form_collect.event.DossierScanResultEvent
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.setStatusBar

import org.greenrobot.eventbus.EventBus

import com.dormera.lib_dossier.R

/**
 * 新建患者
 */
class DossierCreatePatientActivity : BaseNoBindingActivity() {

    /**************************************************** 控件 *******************************************************/

    private lateinit var toolbarView:JHToolbarView
    private lateinit var btnConfirm:TextView
    private lateinit var ivSweep:ImageView

    /**************************************************** 对象 *******************************************************/

    private val mViewModel: CollectViewModel by viewModels {
        // The factory receives an empty argument list. Although the property is typed as
        // CollectViewModel, every cast to DossierCreatePatientViewModel in this class depends on
        // the factory building that subclass.
        val args: ArrayList<String> = ArrayList()
        DossierInjectorUtils.provideDossierCreatePatientViewModelFactory(args)
    }

    /**************************************************** 函数 *******************************************************/

    override fun layoutId():Int {
        return R.layout.do_activity_dossier_create_patient
    }

    /**
     * initIntentData returns a negative value after it has already called finish, so the views are
     * never looked up or wired on a closing activity.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        val result = initIntentData()
        if(result < 0){
            return
        }
        findView()
        initView()
        initData()
    }

    private fun initIntentData(): Int {
        // The form group is the only required extra. It is empty or missing when the caller did
        // not supply it, and in that case the screen shows a toast and closes.
        val formGroup = intent.getStringExtra(EXTRA_FORM_GROUP)
        if(TextUtils.isEmpty(formGroup)){
            ToastUtils.showShort("参数不能未空")
            finish()
            return -1
        }
        // Missing optional extras default to empty strings, except the fill-data JSON, which may
        // stay null and is passed to the view model as is.
        val sourceType = intent.getStringExtra(EXTRA_SOURCE_TYPE)?:""
        val sourceCaseId = intent.getStringExtra(EXTRA_SOURCE_CASE_ID)?:""
        val separationTime = intent.getStringExtra(EXTRA_SEPARATION_TIME)?:""
        val fillDataMapJson = intent.getStringExtra(EXTRA_FILL_DATA_MAP)

        (mViewModel as DossierCreatePatientViewModel).setFillDataMapJson(fillDataMapJson)
        (mViewModel as DossierCreatePatientViewModel).sourceType = sourceType
        (mViewModel as DossierCreatePatientViewModel).sourceCaseID = sourceCaseId
        (mViewModel as DossierCreatePatientViewModel).setSeparationTime(separationTime)
        // The non-null assertion is safe here only because of the isEmpty check above.
        mViewModel.setFormGroup(formGroup!!)
        return 0
    }

    private fun findView(){
        toolbarView = findViewById(R.id.jh_toolbar_view)
        btnConfirm = findViewById(R.id.btn_confirm)
        ivSweep = findViewById(R.id.iv_sweep)
    }

    private fun initView(){
        setStatusBar(false, R.color.do_toolbar_bg, true)
        initToolbar()
        // A tap within the fast-click window (keyed by the view's hash) is ignored, and creation
        // starts only once every required form item has a value.
        btnConfirm.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }
            if(!mViewModel.isAllRequiredFilled()){
                ToastUtils.showShort("请填写所有必填项")
                return@setOnClickListener
            }
            createPatient()
        }
        ivSweep.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }
            // The card result returns through onActivityResult with
            // ReadCardActivity.DO_REQUEST_CODE_READ_CARD.
            ReadCardActivity.startForResult(this)
        }
    }

    private fun createPatient(){
        // The actual request runs in the view model; progress and outcome arrive through
        // createPatientStateLiveData, observed in initData.
        lifecycleScope.launchWhenCreated {
            val viewModel = mViewModel as DossierCreatePatientViewModel
            viewModel.createPatient()
        }
    }

    private fun initData(){
        // These flags are set before loading so they apply to the forms that
        // loadFormsDesignByFormGroup creates.
        mViewModel.setIsSkipFormList(true)
        mViewModel.setIsIgnoredFormEnable(true)
        lifecycleScope.launchWhenCreated {
            showLoading(cancelable = false)
            // The loader returns a form count, and a negative count signals failure. Loading is
            // non-cancelable so the user cannot interact with a half-built form.
            val formCnt = mViewModel.loadFormsDesignByFormGroup()
            dismissLoading()
            if(formCnt < 0){
                ToastUtils.showShort("加载表单失败")
                finish()
            }

            val viewModel = mViewModel as DossierCreatePatientViewModel
            val fillDataMap = viewModel.fillDataMap
            if (null != fillDataMap) {
                // Pre-filled values go into the first loaded form only, so this step needs formIds
                // to contain at least one entry.
                mViewModel.setItemsDataWithCustomGroupNoBackUp(mViewModel.formIds[0]!!,fillDataMap)
            }
        }

        // 表单项变化在此页面无需处理
        mViewModel.formItemDataChangeLiveData.observe(this) {
        }

        val viewModel = mViewModel as DossierCreatePatientViewModel
        // onStart and onError only toggle the loading indicator. Success is handled in
        // onDataChange.
        viewModel.createPatientStateLiveData.observe(this,object : MicroStateObserver<CreatePatientResponseData>() {

            override fun onStart() {
                showLoading(cancelable = false)
            }

            override fun onError(e: Throwable) {
                dismissLoading()
            }

            override fun onDataChange(data: CreatePatientResponseData?) {
                // The result is set to RESULT_OK before the dialog opens, so the caller sees
                // success whichever dialog button the user picks.
                DossierEventUtil.postPatientChangedEvent()
                setResult(Activity.RESULT_OK)
                dismissLoading()
                DossierDialogUtil.showCommonMessageDialog(this@DossierCreatePatientActivity,
                    getString(R.string.do_to_collect_by_bed_tip),
                    {
                        it.dismiss()
                        // The confirm path hands the new entity ID and case UID, the in-hospital
                        // system ID, and the original source case ID and type to the bedside
                        // collection screen, then closes this one.
                        DossierStoreEntityCollectActivity.startForResult(
                            this@DossierCreatePatientActivity,
                            data?.entityId,
                            data?.caseUid,
                            DossierSystemIdUtil.getCurProjectInHospitalSystemId(),
                            (mViewModel as DossierCreatePatientViewModel).sourceCaseID,
                            (mViewModel as DossierCreatePatientViewModel).sourceType)
                        finish()
                    },
                    {
                        finish()
                    },false)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The card reader returns its data as a JSON string under "readCardData". A parse failure
        // is only logged, so the form simply stays unfilled.
        if (resultCode == Activity.RESULT_OK && requestCode == ReadCardActivity.DO_REQUEST_CODE_READ_CARD && data != null) {
            try {
                val isForeign = data.getStringExtra("readCardData")
                val bean: ReadCardResultBean =
                    Gson().fromJson(isForeign, ReadCardResultBean::class.java)
                (mViewModel as DossierCreatePatientViewModel).setReadCardData(bean)
            } catch (e: Exception) {
                LogUtils.e("readCardData fromJson error")
            }
        }

        // IntentIntegrator returns null for request codes other than its own. Non-scan results,
        // including the card-reader result above, therefore still reach super.
        val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (scanResult != null) {
            val content = scanResult.contents
            // Null contents means the scan produced no text, so no event is posted. Otherwise
            // subscribers receive the scanned text through EventBus.
            if (null != content) {
                EventBus.getDefault().post(DossierScanResultEvent(scanResult.contents))
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun initToolbar(){
        toolbarView.setToolbarBgColor(ContextCompat.getColor(this, R.color.do_toolbar_bg))
        toolbarView.setOnBack {
            // Back first pops the form navigation graph's stack, and the activity finishes only
            // when there is nothing left to pop.
            val navController = findNavController(R.id.nav_form_collect)
            if(!navController.popBackStack()){
                finish()
            }
        }
    }

    /**
     * Request code 221 is the default for both launchers, so callers can match the result in their
     * own onActivityResult.
     */
    companion object {

        /**************************************************** 静态属性 *************************************************/

        const val DO_CREATE_PATIENT_REQUEST_CODE = 221

        /**
         * These keys are shared by startForResult and initIntentData and must match on both sides;
         * the fill-data key is spelled "filDataMap".
         */
        private const val EXTRA_FORM_GROUP = "formGroup"
        private const val EXTRA_SOURCE_TYPE = "sourceType"
        private const val EXTRA_SOURCE_CASE_ID = "sourceCaseID"
        private const val EXTRA_SEPARATION_TIME = "separationTime"
        private const val EXTRA_FILL_DATA_MAP = "filDataMap"

        /**************************************************** 静态方法 *************************************************/

        fun startForResult(activity: Activity, formGroup: String,requestCode:Int = DO_CREATE_PATIENT_REQUEST_CODE) {
            val intent = Intent(activity, DossierCreatePatientActivity::class.java)
            intent.putExtra(EXTRA_FORM_GROUP, formGroup)
            // This shortcut launches with no source type, fill data, source case ID or separation
            // time.
            startForResult(activity, formGroup, null, null, null, null, requestCode)
        }

        fun startForResult(
            activity: Activity,
            formGroup: String,
            sourceType: String?,
            fillDataMap: Map<String?, Any?>?,
            sourceCaseID: String?,
            separationTime: String?,
            requestCode:Int = DO_CREATE_PATIENT_REQUEST_CODE
        ) {
            val intent = Intent(activity, DossierCreatePatientActivity::class.java)

            //来源类型为1或2时必须有档案ID
            if (TextUtils.equals(sourceType, "1") || TextUtils.equals(sourceType, "2")) {
                if (TextUtils.isEmpty(sourceCaseID)) {
                    ToastUtils.showShort("档案ID不能为空")
                    return
                }
            }
            intent.putExtra(EXTRA_FORM_GROUP, formGroup)
            intent.putExtra(EXTRA_SOURCE_TYPE, sourceType)
            intent.putExtra(EXTRA_SOURCE_CASE_ID, sourceCaseID)
            intent.putExtra(EXTRA_SEPARATION_TIME, separationTime)
            if (fillDataMap != null) {
                // The map is sent as a Gson JSON string, which initIntentData hands to
                // setFillDataMapJson. When the map is null, the extra is left out and the value
                // read back is null.
                intent.putExtra(EXTRA_FILL_DATA_MAP, Gson().toJson(fillDataMap))
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
