/*
 * Holds the library's process-wide setup. init picks RetrofitHelper's base URL from isDebug, then
 * initializes the utility library, MMKV and LibMicroApi with the same application. It also exposes
 * a main-thread coroutine scope whose SupervisorJob keeps one failed child from cancelling its
 * siblings. context stays null until init has run.
 */
package com.dormera.lib_scoring_tool.app

import android.app.Application
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dormera.lib_micro_api.LibMicroApi
import com.dormera.lib_micro_api.core.LocalAPIParam
import com.dormera.lib_scoring_tool.network.RetrofitHelper
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object LibScoringTool {

    /**
     * Set only inside initUtils, so reading it before init returns null.
     */
    var context: Application? = null
    var logSwitch = false

    /**
     * 开一个协程
     */
    val appScope: CoroutineScope
        get() = mApplicationScope

    fun init(
        context: Application,
        logSwitch: Boolean = false,
        localAPIParam: LocalAPIParam,
        isDebug: Boolean
    ) {
        this.logSwitch = logSwitch
        if (isDebug) {
            RetrofitHelper.getInstance().setBaseUrl(mDebugBaseUrl)
        } else {
            RetrofitHelper.getInstance().setBaseUrl(mOnlineBaseUrl)
        }
        initUtils(context, logSwitch)
        MMKV.initialize(context)
        LibMicroApi.init(context, logSwitch, localAPIParam)
    }

    private fun initUtils(context: Application, logSwitch: Boolean = false) {
        Utils.init(context)
        this@LibScoringTool.context = context
        LogUtils.getConfig().setBorderSwitch(false).setLogSwitch(logSwitch)
    }

    /**
     * Created once with the object and never cancelled here, so it lives as long as the process.
     */
    private val mApplicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * 测试地址
     */
    private var mDebugBaseUrl: String = "http://192.168.1.94:8091"

    /**
     * 正式地址
     */
    private var mOnlineBaseUrl: String = "http://192.168.1.94:8091"

}
