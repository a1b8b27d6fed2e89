/*
 * Shows a report list fragment under a toolbar whose title depends on the systemId extra supplied
 * through start. initActivity runs findView, initView and initData in that order. setToolbarTitle,
 * reached through initView, reads mViewModel.systemId, which first builds the view model from that
 * extra. The activity registers with EventBus in initView and unregisters in onDestroy, so the
 * pairing must survive any change to either method.
 */
package com.dormera.lib_dossier.report.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.adapter.DossierStrokeEntitiesVPAdapter
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntitiesViewModel
import com.dormera.lib_dossier.entity.model.event.DossierEntityDeletedEvent
import com.dormera.lib_dossier.report.fragment.DossierReportListFragment
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.util.setStatusBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DossierReportActivity : BaseNoBindingActivity() {
    companion object {
        private const val EXTRA_SYSTEM_ID = "systemId"

        /**
         * 启动DossierReportActivity
         *
         * @param context  context
         * @param systemId 系统ID
         */
        fun start(context: Context, systemId: String) {
            val intent = Intent(context, DossierReportActivity::class.java)
            intent.putExtra(EXTRA_SYSTEM_ID, systemId)
            context.startActivity(intent)
        }
    }

    /** 工具栏 */
    private lateinit var toolbarView: JHToolbarView

    private lateinit var frag: FrameLayout

    private val mPagerCount: Int = 3
    /**
     * The factory runs on first access of mViewModel, which is in setToolbarTitle. It reads the
     * systemId extra with !!, so an intent built without start and lacking that extra throws at
     * that point. The factory also receives mPagerCount of 3.
     */
    private val mViewModel: DossierStrokeEntitiesViewModel by viewModels {
        DossierInjectorUtils.provideDossierStrokeEntitiesViewModelFactory(
            intent.getStringExtra(EXTRA_SYSTEM_ID)!!, mPagerCount
        )
    }

    private val mVPAdapter: DossierStrokeEntitiesVPAdapter by lazy {
        DossierStrokeEntitiesVPAdapter(this)
    }

    override fun layoutId(): Int {
        return R.layout.do_activity_dossier_report
    }

    /**
     * 初始化界面
     * @param savedInstanceState Bundle?
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        findView()
        initView()
        initData()
    }

    private fun findView() {
        toolbarView = findViewById(R.id.jh_toolbar_view)
        frag = findViewById(R.id.dossier_report_frag)
        // replace rather than add, so the container ends up holding a single
        // DossierReportListFragment even if the activity is recreated with a restored fragment in
        // it.
        supportFragmentManager?.beginTransaction()?.apply {
            replace(
                R.id.dossier_report_frag,
                DossierReportListFragment.newInstance(1000,1000)
            )
        }?.commit()
    }

    /**
     * 初始化界面及绑定事件
     */
    private fun initView() {
        // EventBus requires the registered class to have at least one @Subscribe method, which
        // onEntityDeletedEvent provides. Registering the same instance twice throws, so this must
        // run only once per instance.
        EventBus.getDefault().register(this)
        setStatusBar(this, false, R.color.do_toolbar_bg, true)
        initToolbar()
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // 观察实体数量变化，当前不做处理
        mViewModel.entityCountLiveData.observe(this) {
        }
    }


    /**
     * 初始化工具栏
     */
    private fun initToolbar() {
        setToolbarTitle()
        toolbarView.setToolbarBgColor(
            ContextCompat.getColor(
                this, R.color.do_toolbar_bg
            )
        )
        toolbarView.setOnBack { finish() }
    }

    /**
     * 设置Toolbar标题
     */
    private fun setToolbarTitle() {
        // Worked example: a systemId of "S03" gives do_home_follow, and any other value, such as
        // "S01", gives do_home_baseline.
        val toolbarTitle = if (mViewModel.systemId == "S03") {
            getString(R.string.do_home_follow)
        } else {
            getString(R.string.do_home_baseline)
        }
        toolbarView.setTitle(toolbarTitle)
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here balances the register call in initView, so the destroyed activity no
        // longer receives events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 实体删除事件，当前不做处理
     *
     * @param event DossierEntityDeletedEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEntityDeletedEvent(event: DossierEntityDeletedEvent) {
    }
}
