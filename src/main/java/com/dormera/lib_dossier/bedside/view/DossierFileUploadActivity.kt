/*
 * Shows a patient's file categories as tabs over a ViewPager2, lets the user upload or delete
 * files in each category, and saves the changes through DossierFileUploadViewModel. start() packs
 * a JSON list of FormDesignData plus patient name, systemId and caseUid into the intent.
 * initActivity binds views, turns the JSON into tab titles, builds the toolbar, tabs and save
 * button, then initData fetches a token and loads the form design and form data. The pager is
 * attached only when the form-design LiveData emits. Upload or delete events reveal the save bar,
 * and a successful save hides it again.
 */
package com.dormera.lib_dossier.bedside.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.adapter.DossierFileUploadVPAdapter
import com.dormera.lib_dossier.bedside.viewmodel.DossierFileUploadViewModel
import com.dormera.lib_dossier.entity.model.response.CaseInfo
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_dossier.widget.DossierCommonTabView
import com.dormera.lib_form_collect.model.GetFormRequestData
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.setStatusBar
import com.dormera.lib_scoring_tool.widget.TabLayoutMediator2

class DossierFileUploadActivity : BaseNoBindingActivity() {

    // 文件分类所属的文件上传表单
    private val mViewModel: DossierFileUploadViewModel by viewModels { DossierInjectorUtils.provideDossierFileUploadViewModelFactory(
        arrayListOf(Gson().fromJson(intent.getStringExtra(EXTRA_FILE_TAB), Array<FormDesignData>::class.java)[0].formId!!)) }

    companion object {
        private const val EXTRA_FILE_TAB = "file_tab"
        private const val EXTRA_SYSTEM_ID = "systemId"
        private const val EXTRA_CASEUID = "caseUid"
        private const val EXTRA_PATIENT_NAME = "patientName"
        /**
         * @param fileTab 文件分类Tab列表（json串）
         * @param patientName 患者姓名
         * @param systemId 患者已有systemId
         * @param caseUid 患者已有的caseUid
         */
        fun start(context: Context, fileTab: String, patientName: String, systemId: String, caseUid: String) {
            // fileTab must be a JSON array of FormDesignData with at least one element, because
            // both the view model factory and initData read element 0.
            val intent = Intent(context, DossierFileUploadActivity::class.java)
            intent.putExtra(EXTRA_SYSTEM_ID, systemId)
            intent.putExtra(EXTRA_CASEUID, caseUid)
            intent.putExtra(EXTRA_PATIENT_NAME, patientName)
            intent.putExtra(EXTRA_FILE_TAB, fileTab)
            context.startActivity(intent)
        }
    }

    private lateinit var mFileUploadVP: ViewPager2
    private lateinit var mMediator: TabLayoutMediator2
    /**
     * Passed to attach as the initially selected page; the shown code never changes it from 0.
     */
    private var mCurVPPosition = 0
    /**
     * Lazy, so the adapter is created on the first initViewPager call, after initIntent has filled
     * mTabTitles. Declaring mTabTitles below is harmless because the lambda reads it only when
     * invoked.
     */
    private val mVPAdapter by lazy {
        DossierFileUploadVPAdapter(
            mTabTitles,
            this
        )
    }
    private val mTabTitles = ArrayList<String>()
    private lateinit var mTab: TabLayout

    private lateinit var mBtnSave: TextView
    private lateinit var ll_save_container: LinearLayout

    // 时间校验失败错误提示信息
    private var mErrorMsgPopView: View? = null
    private var mErrorMsgPopupWindow: PopupWindow? = null


    private fun initViewPager() {
        mFileUploadVP.adapter = mVPAdapter
        // Keeps up to four pages on each side of the current one alive, so category pages keep
        // their state while the user switches tabs.
        mFileUploadVP.offscreenPageLimit = 4
        mFileUploadVP.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {})
        // Each position indexes mTabTitles, so the adapter's item count must not exceed the number
        // of titles.
        val strategy = TabLayoutMediator2.TabConfigurationStrategy { tab, position ->
            tab.text = mTabTitles[position]
            val tabView = DossierCommonTabView(this)
            tabView.setTitle(mTabTitles[position])
            tab.customView = tabView
        }
        // Reached only from the mloadFormsData observer, so tabs are bound to pages once form
        // design data has arrived.
        mMediator = TabLayoutMediator2(mTab, mFileUploadVP, strategy)
        mMediator.attach(mCurVPPosition)
    }

    // 初始化标题
    private fun initToolbar() {
        val patientName = intent.getStringExtra(EXTRA_PATIENT_NAME)
        toolbarView.setTitle(patientName + "-" + getString(R.string.do_collect_file_upload_title))
        toolbarView.setToolbarBgColor(ContextCompat.getColor(this, R.color.do_toolbar_bg))
        toolbarView.setOnBack {
            finish()
        }
    }

    // 转换Intent携带的数据
    private fun initIntent() {
        // Each element's nameZh becomes one tab title in list order. A null nameZh becomes the
        // text "null" through toString.
        val fileTabList = intent.getStringExtra(EXTRA_FILE_TAB)
        if (fileTabList != null) {
            val list: MutableList<FormDesignData> = Gson().fromJson(
                fileTabList,
                object : TypeToken<MutableList<FormDesignData>>() {}.type
            )
            for (formDesignData in list) {
                mTabTitles.add(formDesignData.nameZh.toString())
            }
        }
    }

    /**
     * Order matters: views must be found first, titles must exist before initView adds tabs, and
     * the popup must exist before showErrorMsgPop. initData comes last because it starts loading
     * and registers observers.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        findView()
        initIntent()
        initView()
        initPopupWindow()
        initData()
    }

    override fun layoutId(): Int {
        return R.layout.do_activity_file_upload
    }

    private lateinit var toolbarView: JHToolbarView
    private fun findView() {
        toolbarView = findViewById(R.id.jh_toolbar_view)
        mTab = findViewById(R.id.file_upload_tab)
        mFileUploadVP = findViewById(R.id.vp_entities)
        mBtnSave = findViewById(R.id.btn_save)
        ll_save_container = findViewById(R.id.ll_save_container)
    }

    private fun initView() {
        setStatusBar(this, false, R.color.do_toolbar_bg, true)
        initToolbar()
        for (s in mTabTitles) {
            mTab.addTab(mTab.newTab().setText(s))
        }
        // The save result comes back through loadBedsideUpdateStateLiveData, observed in initData.
        mBtnSave.setOnClickListener {
            // 执行修改更新数据操作
            mViewModel.updateEntity()
        }
        mTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun initData() {
        // Requires a cached user bean with non-null account and uuCode; otherwise the !! operators
        // throw here or below.
        val userinfo = DossierCacheUtil.getUserBean()!!
        // launchWhenStarted suspends until the activity is STARTED. The session id produced by
        // getToken is handled by the loadSessionid observer further down.
        lifecycleScope.launchWhenStarted {
            showLoading(cancelable = false)
            mViewModel.getToken(userinfo.userinfo?.account!!)
        }
        // 拆分数据
        val fileTabList = intent.getStringExtra(EXTRA_FILE_TAB)
        // The same JSON is parsed again; list[0] means an empty list throws
        // IndexOutOfBoundsException.
        val list: MutableList<FormDesignData> = Gson().fromJson(
            fileTabList,
            object : TypeToken<MutableList<FormDesignData>>() {}.type
        )
        // 加载数据
        val data = GetFormRequestData(
            userinfo.userinfo?.account!!,
            userinfo.userinfo?.uuCode!!,
            DossierSystemIdUtil.getInHospitalSystemId( DossierCacheUtil.getProjectId()),
            list[0].formId!!,
            intent.getStringExtra(EXTRA_CASEUID)!!
        )

        // These fields are assigned synchronously, so they are set before either launchWhenStarted
        // block runs its body.
        mViewModel.formId = list[0].formId!!
        mViewModel.caseUid = intent.getStringExtra(EXTRA_CASEUID)!!
        mViewModel.systemId =
            DossierSystemIdUtil.getInHospitalSystemId(DossierCacheUtil.getProjectId())
        mViewModel.setIsSkipFormList(true)
        mViewModel.setIsIgnoredFormEnable(true)
        if (fileTabList != null) {
            mViewModel.setFormDesignData(fileTabList)
        }
        // The two loads run sequentially in one coroutine. The pager is refreshed only when
        // loadFileUploadFormData returns 0.
        lifecycleScope.launchWhenStarted {
            showLoading(cancelable = false)
            mViewModel.loadFormsDesign()
            val mLoadFileUploadFormData = mViewModel.loadFileUploadFormData(
                data,
                DossierProjectUtil.getCurProject().projectId
            )
            // Loading is dismissed whatever the result, so a non-zero result simply leaves the
            // pages unrefreshed.
            dismissLoading()
            if (mLoadFileUploadFormData == 0) {
                dismissLoading()
                mVPAdapter.notifyDataSetChanged()
            }
        }

        // 设计表单数据
        mViewModel.mloadFormsData.observe(this) { responseBean ->
            val data1 = responseBean.data as HashMap<String, Any>?
            if (data1 != null) {
                mViewModel.setFormData(data1)
            }
            initViewPager()
        }

        // 上传文件状态更新
        mViewModel.uploadFileState.observe(this) {
            // Any upload marks the form dirty by revealing the save bar.
            ll_save_container.visibility = View.VISIBLE
        }

        // 删除文件后状态更新
        mViewModel.deleteFileState.observe(this) {
            ll_save_container.visibility = View.VISIBLE
        }

        // 更新状态
        mViewModel.loadBedsideUpdateStateLiveData.observe(
            this,
            object : MicroStateObserver<CaseInfo>() {
                // On failure only the loading dialog is closed, so the save bar stays visible and
                // the user can retry.
                override fun onError(e: Throwable) {
                    dismissLoading()
                }

                override fun onStart() {
                    showLoading("保存中...", false)
                }

                override fun onDataChange(data: CaseInfo?) {
                    dismissLoading()
                    ToastUtils.showShort("保存成功")
                    // Hiding the bar after success means it reappears only on the next upload or
                    // delete.
                    ll_save_container.visibility = View.GONE
                }
            })
        mViewModel.loadSessionid.observe(this) { data ->
            val sessionId = data._sessionId
            // A null or empty session id is ignored. Otherwise the cached user bean is updated and
            // persisted.
            if (!TextUtils.isEmpty(sessionId)) {
                LogUtils.d("获取到的sessionID")
                userinfo._sessionId = sessionId
                DossierCacheUtil.saveUserBean(userinfo)
            }
        }

    }

    /**
     * 初始化弹窗
     */
    @SuppressLint("InflateParams")
    private fun initPopupWindow() {
        mErrorMsgPopView =
            layoutInflater.inflate(R.layout.do_time_error_msg_info, null)
        // Focusable, 180dp-dimension wide and wrap-content high. The popup has to be focusable so
        // it can receive outside touches.
        mErrorMsgPopupWindow = PopupWindow(
            mErrorMsgPopView,
            resources.getDimensionPixelOffset(com.dormera.lib_form_collect.R.dimen.jh_dp_180),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        // Combined with focusable, a touch outside the popup dismisses it.
        mErrorMsgPopupWindow!!.isOutsideTouchable = true

    }

    /**
     * 显示错误信息
     */

    private fun showErrorMsgPop(v: View, msg: String) {
        // Acts as a toggle: if the popup is already showing, this call only dismisses it and
        // ignores msg. Otherwise it sets the text and drops the popup below v. The ?. calls
        // tolerate initPopupWindow not having run.
        if (mErrorMsgPopupWindow != null && mErrorMsgPopupWindow!!.isShowing) {
            mErrorMsgPopupWindow?.dismiss()
            return
        }
        val textView = mErrorMsgPopView?.findViewById<TextView>(R.id.msg)
        textView?.text = msg
        mErrorMsgPopupWindow?.showAsDropDown(v)
    }
}
