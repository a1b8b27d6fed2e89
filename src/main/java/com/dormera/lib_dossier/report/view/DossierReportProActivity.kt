/*
 * Shows a progress screen while a JSON list of stroke entities is uploaded through the view model.
 * A Timer ticks every 100 ms on a background thread and sends the growing count to a main-thread
 * Handler, which moves the round progress bar but holds it below 95. When the upload LiveData
 * delivers data or an error, a Runnable stops the timer, fills the bar, posts the result string on
 * EventBus and closes the screen. The back key is swallowed, so the screen can only end through
 * that Runnable.
 */
package com.dormera.lib_dossier.report.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.entity.model.event.DossierEntityDeletedEvent
import com.dormera.lib_dossier.report.viewmodel.DossierReportViewModel
import com.dormera.lib_dossier.widget.RoundProgressBar
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.setStatusBar

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DossierReportProActivity : BaseNoBindingActivity() {

    companion object {
        private const val EXTRA_SYSTEM_ID = "systemId"
        private const val EXTRA_JSON = "json"

        /**
         * Opens the upload progress screen for the given system id and JSON list of entities.
         */
        fun start(
            context: Context,
            systemId: String,
            json: String
        ) {
            val intent = Intent(context, DossierReportProActivity::class.java)
            intent.putExtra(EXTRA_SYSTEM_ID, systemId)
            intent.putExtra(EXTRA_JSON, json)
            context.startActivity(intent)
        }
    }

    private lateinit var toolbarView: JHToolbarView
    private lateinit var mPro: RoundProgressBar
    private lateinit var mTv3: TextView
    private lateinit var systemId: String
    private lateinit var timer: Timer
    /**
     * Incremented once per tick on the timer thread, so it grows by about ten per second.
     */
    var mCountNum: Double = 0.0
    private var mResult = ""
    private val mDossierReportViewModel by lazy { ViewModelProvider(this).get(DossierReportViewModel::class.java) }

    override fun layoutId(): Int {
        return R.layout.do_activity_dossier_report_pro
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        findView()
        initView()
        initData()
    }
    private fun findView() {
        toolbarView = findViewById(R.id.jh_toolbar_view)
        mPro = findViewById(R.id.pro)
        mTv3 = findViewById(R.id.tv3)
        // The timer starts before the upload request is made, and is cancelled either by run or in
        // onDestroy.
        timer= Timer()
        timer.schedule(object :TimerTask(){
            override fun run() {
                mCountNum++
                var message=Message.obtain()
                message.what=1
                // Double divided by Int then times Float stays a Double equal to mCountNum, e.g.
                // 37.0 gives 37.0, so the bar gains one percent per tick and the cast in
                // handleMessage holds.
                message.obj=mCountNum / 100 * 100f
                handles.sendMessage(message)
            }
        },0,100)

    }

    private fun initView() {
        EventBus.getDefault().register(this)
        setStatusBar(this,false,R.color.do_toolbar_bg,true)
        //关联id
        systemId = intent.getStringExtra(EXTRA_SYSTEM_ID).toString()
        initToolbar()
    }

    private fun initData() {
        var json = intent.getStringExtra(EXTRA_JSON)
        // Without JSON no upload is requested here, though the observer below is still attached.
        if (!json.isNullOrEmpty()) {
            val list: List<DossierStrokeEntity> = Gson().fromJson(json, object : TypeToken<List<DossierStrokeEntity>>() {}.type)
            // Appends the number of parsed entities to the label text.
            mTv3.text=resources.getString(R.string.do_report_tv2)+list.size

            mDossierReportViewModel.reportUploadRequest(list.toMutableList())

        }
        mDossierReportViewModel.apply {

            // 上报结束（成功为"成功数,失败数"，失败为空），结束进度页
            mUploadRequestDataLiveData.observe(this@DossierReportProActivity, object : MicroStateObserver<String>() {
                override fun onDataChange(data: String?) {
                    // Stored before run is posted so run can send it on EventBus.
                    mResult = data.orEmpty()
                    handles.post(run)
                }

                // On error mResult keeps its last value, an empty string if no data ever arrived.
                override fun onError(e: Throwable) {
                    handles.post(run)
                }
            })

        }


    }


    private fun initToolbar() {
        setToolbarTitle()
        toolbarView.setToolbarBgColor(ContextCompat.getColor(this, R.color.do_toolbar_bg))
    }

    /**
     * 设置标题
     */
    private fun setToolbarTitle() {
        val systemName =
            when (systemId) {
                "S03" -> {
                    getString(R.string.do_report_follow_title)
                }
                else -> getString(R.string.do_report_baseline_title)
            }

        toolbarView.setTitle(systemName)
    }

    //region 按键监听
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Returning true consumes the back key so the user can't leave mid-upload.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    //endregion

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        timer.cancel()
        // Drops queued progress messages and any pending run, so nothing touches the views after
        // destruction.
        handles.removeCallbacksAndMessages(null)
    }
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so views can be updated here.
     */
    private val handles: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LogUtils.d("测试======"+msg.obj)

            val double=msg.obj as Double

            // Progress stops at 94 after about 9.5 seconds and waits there until run sets 100.
            if (double<95){
                mPro.progress = double.toInt()
            }
        }
    }
    private val run=Runnable {
        timer.cancel()
        mPro.progress = 100
        // Subscribers for String receive "successes,failures" or an empty string.
        EventBus.getDefault().post(mResult)
        finish()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEntityDeletedEvent(event: DossierEntityDeletedEvent) {


    }
}
