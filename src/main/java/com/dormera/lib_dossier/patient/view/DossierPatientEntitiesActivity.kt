/*
 * Shows one patient's information card above a two-tab pager, then loads that patient's details
 * using the uid passed to start. initActivity runs findView, initView and initData in that order,
 * so every view is looked up before the toolbar, pager and tabs are configured, and before the
 * detail observer can write into the card. The view model holds the uid and exposes the load state
 * as LiveData, which this activity observes to toggle a loading indicator and fill the card. The
 * tab mediator is attached once and detached in onDestroy. A successful return from the bedside
 * collect screen triggers a reload.
 */
package com.dormera.lib_dossier.patient.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.patient.adapter.PatientEntitiesVPAdapter
import com.dormera.lib_dossier.patient.model.PatientCardModel
import com.dormera.lib_dossier.patient.model.PatientDetailBean
import com.dormera.lib_dossier.patient.viewmodel.DossierPatientEntitiesViewModel
import com.dormera.lib_dossier.patient.widget.DossierCommonPatientCard2View
import com.dormera.lib_form_collect.util.FCStringUtil
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.setStatusBar
import com.dormera.lib_scoring_tool.widget.TabLayoutMediator2

class DossierPatientEntitiesActivity : BaseNoBindingActivity() {
    override fun layoutId(): Int {
        return R.layout.do_activity_dossier_patient_entities_2
    }

    private lateinit var patientCard: DossierCommonPatientCard2View
    private lateinit var toolbarView: JHToolbarView
    private lateinit var tlScore: TabLayout
    private lateinit var vpEntities: ViewPager2
    /**
     * Guards bindVPAndTabLayout so the adapter and mediator are set up only once, until
     * unBindVPAndTabLayout clears it.
     */
    private var isBindVPAndTabLayout = false
    private val mViewModel: DossierPatientEntitiesViewModel by viewModels()

    companion object {
        /**
         * 跳转
         * @param context 上下文
         * @param patientUid 患者 uid
         * @return 是否跳转成功
         */
        fun start(context: Context, patientUid: String? = null): Boolean {
            // TextUtils.isEmpty treats both null and "" as empty, so calling start with the
            // default null argument shows the toast and returns false without navigating.
            return if (TextUtils.isEmpty(patientUid)) {
                ToastUtils.showShort("patientUid 不能为空")
                false
            } else {
                val intent = Intent(context, DossierPatientEntitiesActivity::class.java)
                // This key must match the one read in initData.
                intent.putExtra("patientUid", patientUid)
                context.startActivity(intent)
                true
            }
        }
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        findView()
        initView()
        initData()
    }

    private fun findView() {
        patientCard = findViewById(R.id.patient_card)
        toolbarView = findViewById(R.id.jh_toolbar_view)
        tlScore = findViewById(R.id.tl_entities)
        vpEntities = findViewById(R.id.vp_entities)
    }

    private fun initView() {
        setStatusBar(this, false, R.color.do_color_primary, false)
        initToolbar()
        bindVPAndTabLayout()
    }

    private fun initData() {
        // getStringExtra returns a nullable String, and calling toString on null gives the text
        // "null", so the view model receives a non-null string even when the extra is missing.
        mViewModel.patientUid = intent.getStringExtra("patientUid").toString()
        mViewModel.loadPatientDetailStateLiveData.observe(this, object : MicroStateObserver<PatientDetailBean>() {
            override fun onStart() {
                LogUtils.d("start")
                showLoading()
            }

            override fun onDataChange(data: PatientDetailBean?) {
                dismissLoading()
                val personInfo = data?.personInfo
                // Every field is read through safe calls, so a null bean or null personInfo still
                // builds a card model, with null values for those fields.
                patientCard.setPatientInfo(
                    PatientCardModel(
                        name = personInfo?.Name,
                        sex = personInfo?.Sex_Name,
                        age = FCStringUtil.getFormatAge(personInfo?.Age),
                        nationality = personInfo?.Nationality_Name,
                        id = personInfo?.ID_Number,
                        patientId = personInfo?.Patient_ID,
                        phoneNumber = personInfo?.Tel_No
                    )
                )
            }

            // A failed load only hides the loading indicator, so the card keeps whatever it showed
            // before.
            override fun onError(e: Throwable) {
                dismissLoading()
            }
        })
        // The observer is registered above before the fetch starts, and launchWhenStarted holds
        // the fetch until the lifecycle reaches STARTED.
        lifecycleScope.launchWhenStarted {
            mViewModel.getPatientDetail()
        }
    }

    private fun initToolbar() {
        toolbarView.setToolbarBgColor(ContextCompat.getColor(this, R.color.do_color_transparent))
        toolbarView.setTitleColor(ContextCompat.getColor(this, R.color.do_color_white))
        toolbarView.setBackColor(ContextCompat.getColor(this, R.color.do_color_white))
        toolbarView.setOnBack {
            finish()
        }
    }

    private var mMediator: TabLayoutMediator2? = null

    /**
     * The strategy indexes this array by pager position, so it needs one title for each page the
     * adapter exposes.
     */
    private val mTabTitles = arrayOf("基线登记", "随访档案")

    private val mVPAdapter: PatientEntitiesVPAdapter by lazy {
        val adapter = PatientEntitiesVPAdapter(this)
        return@lazy adapter
    }

    private var mCurVPPosition = 0

    /**
     * 绑定 ViewPager 与 TabLayout
     */
    private fun bindVPAndTabLayout() {
        if (isBindVPAndTabLayout) return
        isBindVPAndTabLayout = true
        vpEntities.adapter = mVPAdapter
        // Keeps up to four pages on each side of the current page alive, so switching tabs does
        // not recreate them.
        vpEntities.offscreenPageLimit = 4
        // With swiping disabled, users change pages through the tabs instead of swipe gestures.
        vpEntities.isUserInputEnabled = false  // 禁止滑动

        val strategy: TabLayoutMediator2.TabConfigurationStrategy? =
            TabLayoutMediator2.TabConfigurationStrategy { tab, i ->
                tab.text = mTabTitles[i]
            }
        // The strategy is created non-null just above, so the !! cannot throw here.
        mMediator = TabLayoutMediator2(tlScore, vpEntities, strategy!!)
        // The pager opens on mCurVPPosition, which starts at 0, the first tab.
        mMediator?.attach(mCurVPPosition)
    }

    /**
     * 取消绑定 ViewPager 与 TabLayout
     */
    private fun unBindVPAndTabLayout() {
        // The safe call makes this a no-op if the mediator was never created. It runs before
        // super.onDestroy.
        mMediator?.detach()
        isBindVPAndTabLayout = false
    }

    override fun onDestroy() {
        unBindVPAndTabLayout()
        super.onDestroy()
    }

    // 界面返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refetches only when the bedside collect screen returns RESULT_OK. launchWhenStarted
        // delays the fetch until this activity is started again.
        if (requestCode == DossierStoreEntityCollectActivity.BEDSIDE_COLLECT_REQUEST_CODE && resultCode == RESULT_OK) {
            lifecycleScope.launchWhenStarted {
                mViewModel.getPatientDetail()
            }
        }
    }
}
