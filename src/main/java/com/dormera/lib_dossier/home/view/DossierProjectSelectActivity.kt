/*
 * Shows a project picker as a bottom panel that slides into view, after checking and caching the
 * user and cloud flag passed in the intent. initActivity reads the extras first; if a project ID
 * was supplied, it skips the picker and launches that project straight away. Otherwise it binds
 * the views, fills a grid from the view model's LiveData and animates the panel in. The isClose
 * flag is shared by the close button, the back key and the outside-tap handler, so the closing
 * animation, which ends in finish(), is not started again once it has begun. Picking a project
 * caches its ID, then opens one of two screens depending on that ID.
 */
package com.dormera.lib_dossier.home.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.view.DossierStrokeEntitiesActivity
import com.dormera.lib_dossier.home.adapter.DossierProjectSelectAdapter
import com.dormera.lib_dossier.home.model.DossierProjectBean
import com.dormera.lib_dossier.home.viewmodel.DossierProjectSelectViewModel
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.model.STUserBean
import com.dormera.lib_scoring_tool.util.setStatusBar
import kotlin.jvm.JvmStatic

class DossierProjectSelectActivity : BaseNoBindingActivity() {
    private val mViewModel: DossierProjectSelectViewModel by lazy {
        ViewModelProvider(this).get(DossierProjectSelectViewModel::class.java)
    }

    private var mDefaultProjectId: String? = null
    private lateinit var clProjectSelectBackground: ConstraintLayout
    private lateinit var ivProjectSelectClose: ImageView
    private lateinit var rvProjectSelect: RecyclerView
    private lateinit var mProjectSelectAdapter: DossierProjectSelectAdapter
    private var isClose = false

    override fun layoutId(): Int {
        return R.layout.do_activity_dossier_project_select
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        // A negative result means the user bean failed validation; initUserBean has already called
        // finish(), so only a toast is shown and setup stops.
        if (initIntentData() < 0) {
            ToastUtils.showShort("参数异常")
            return
        }

        // A non-null default project ID bypasses the picker, so findView never runs and the
        // lateinit view fields stay unset; startProject finishes the activity.
        mDefaultProjectId?.apply {
            startProject(this)
            return
        }

        findView()
        initView()
        initData()
    }

    private fun initIntentData(): Int {
        if (initUserBean() < 0) {
            return -1
        }
        // The flag defaults to false when the extra is absent and is cached so later screens can
        // read it from DossierCacheUtil.
        val isSZCloud = intent.getBooleanExtra(EXTRA_IS_SZCLOUD, false)
        mDefaultProjectId = intent.getStringExtra(EXTRA_PROJECT_ID)
        DossierCacheUtil.saveIsSZCloud(isSZCloud)
        return 0
    }

    private fun initUserBean(): Int {
        val json = intent.getStringExtra(EXTRA_USER_BEAN)
        // Gson returns null for a null JSON string, and checkUserBean rejects that case.
        val userBean = Gson().fromJson(json, STUserBean::class.java)
        if (!checkUserBean(userBean)) {
            LogUtils.e("stUserBean have error attr.")
            finish()
            return -1
        }
        DossierCacheUtil.saveUserBean(userBean)
        return 0
    }

    /**
     * Valid only when userinfo is present and account, uuCode and uuName are all non-empty; a
     * missing userinfo yields null for each field, and TextUtils.isEmpty treats null as empty.
     */
    private fun checkUserBean(userBean: STUserBean?): Boolean {
        return when {
            userBean == null -> false
            TextUtils.isEmpty(userBean.userinfo?.account) -> false
            TextUtils.isEmpty(userBean.userinfo?.uuCode) -> false
            TextUtils.isEmpty(userBean.userinfo?.uuName) -> false
            else -> true
        }
    }

    private fun findView() {
        clProjectSelectBackground = findViewById(R.id.cl_project_select_background)
        ivProjectSelectClose = findViewById(R.id.iv_project_select_close)
        rvProjectSelect = findViewById(R.id.rv_project_select)
    }

    private fun initView() {
        setStatusBar(false, R.color.do_transparent, true)
        // Kept invisible until the slide-in animation starts, so the panel does not appear at its
        // resting position first.
        clProjectSelectBackground.visibility = View.INVISIBLE
        initRV()
        showView()
        ivProjectSelectClose.setOnClickListener {
            if (!isClose) {
                closeView()
                isClose = true
            }
        }
    }

    private fun showView() {
        // post defers the work until after layout, so height is measured; launchWhenResumed waits
        // for the resumed state. With a height of 600, translationY runs from 0 to -600 over 150
        // ms.
        clProjectSelectBackground.post {
            lifecycleScope.launchWhenResumed {
                val value = clProjectSelectBackground.height
                ObjectAnimator.ofFloat(clProjectSelectBackground, "translationY", 0f, 0f - value)
                    .apply {
                        duration = 150
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                clProjectSelectBackground.visibility = View.VISIBLE
                            }

                            override fun onAnimationEnd(animation: Animator) {}

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                        start()
                        // Runs right after start(), not when the animation ends, so the close
                        // controls respond while the panel is still sliding in.
                        isClose = false
                    }
            }
        }
    }

    private fun closeView() {
        clProjectSelectBackground.post {
            lifecycleScope.launchWhenResumed {
                val value = clProjectSelectBackground.height
                // Reverses the entrance: with a height of 600, translationY runs from -600 back to
                // 0, and the activity finishes only when the animation ends.
                ObjectAnimator.ofFloat(clProjectSelectBackground, "translationY", 0f - value, 0f)
                    .apply {
                        duration = 150
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                finish()
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                        start()
                    }
            }
        }
    }

    private fun initRV() {
        // Three projects per row.
        val layoutManager = GridLayoutManager(this, 3)
        mProjectSelectAdapter = DossierProjectSelectAdapter()

        rvProjectSelect.apply {
            this.layoutManager = layoutManager
            adapter = mProjectSelectAdapter
        }

        mProjectSelectAdapter.setOnItemClickListener { adapter, _, position ->
            val projectBean = adapter.data[position] as DossierProjectBean
            startProject(projectBean.projectID)
        }
    }

    private fun startProject(projectID: String) {
        DossierCacheUtil.setProjectId(projectID)
        // Project "P17" opens the stroke entities screen with a system ID from
        // DossierSystemIdUtil; every other ID opens the home screen. Either way this picker
        // finishes.
        if (projectID == "P17") {
            DossierStrokeEntitiesActivity.start(this, DossierSystemIdUtil.getCurProjectInHospitalSystemId())
            finish()
        } else {
            DossierHomeActivity.start(this)
            finish()
        }
    }

    private fun initData() {
        // Each emission replaces the whole adapter list; the observer is registered before the
        // load is triggered.
        mViewModel.projectSelectListLiveData.observe(this) {
            mProjectSelectAdapter.setList(it)
        }
        mViewModel.initAllProject()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Once closing has begun, keys go to default handling, so a second back press is not
        // intercepted by this method.
        if (event == null || isClose) {
            return super.onKeyUp(keyCode, event)
        }
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                closeView()
                isClose = true
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (isClose || event == null) {
            return super.onTouchEvent(event)
        }
        // Only touches that no child view consumed reach this method. With an app screen height of
        // 2000 and a panel height of 600, a press above y = 1400 counts as outside the panel and
        // closes it.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val bottom = event.y
            val appScreenHeight = ScreenUtils.getAppScreenHeight()
            if (bottom < appScreenHeight - clProjectSelectBackground.height) {
                closeView()
                isClose = true
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    companion object {
        const val EXTRA_USER_BEAN = "userBean"
        const val EXTRA_IS_SZCLOUD = "isSZCloud"
        const val EXTRA_PROJECT_ID = "projectId"

        @JvmStatic
        fun start(
            context: Context,
            userBean: STUserBean,
            isSZCloud: Boolean = false,
            projectId: String? = null
        ) {
            // The user bean travels as JSON. The project ID extra is added only when it is
            // non-null, so leaving it out makes the activity show the picker.
            Intent(context, DossierProjectSelectActivity::class.java).run {
                putExtra(EXTRA_USER_BEAN, Gson().toJson(userBean))
                putExtra(EXTRA_IS_SZCLOUD, isSZCloud)
                projectId?.run {
                    putExtra(EXTRA_PROJECT_ID, this)
                }
                context.startActivity(this)
            }
        }
    }

    /**
     * Only delegates; the close animation, startProject and a failed user check all end here.
     */
    override fun finish() {
        super.finish()
    }
}
