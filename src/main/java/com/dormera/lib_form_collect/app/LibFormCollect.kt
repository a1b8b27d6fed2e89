/*
 * Holds module-wide settings: service base URLs, the application context, a log switch and a
 * shared coroutine scope. init must run first, since it sets the context and log switch, picks the
 * test or online URLs, and then initialises LibScoringTool with the same arguments.
 */
package com.dormera.lib_form_collect.app

import android.app.Application
import com.dormera.lib_micro_api.core.LocalAPIParam
import com.dormera.lib_scoring_tool.app.LibScoringTool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object LibFormCollect {

    private const val BASE_CLEVER_FORM_URL_ONLINE = "https://forms.example" // 正式地址
    private const val BASE_CLEVER_FORM_URL_TEST = "http://192.168.1.94:8091" // 测试地址
    private const val BASE_CLEVER_FILE_URL_ONLINE = "https://files.example" // 正式文件地址

    /**
     * Stays on the test address until init picks the pair for the build.
     */
    var BASE_CLEVER_FORM_URL: String = BASE_CLEVER_FORM_URL_TEST // 表单服务地址，默认测试地址
    var BASE_CLEVER_UPLOAD_FILE_LOCAL = "http://203.0.113.10:8040" // 文件服务器本地地址
    var BASE_CLEVER_UPLOAD_FILE_URL = BASE_CLEVER_UPLOAD_FILE_LOCAL // 文件上传地址

    fun init(context: Application?, logSwitch: Boolean = false, localAPIParam: LocalAPIParam, isDebug: Boolean) {
        this.context = context
        this.logSwitch = logSwitch

        if (isDebug) {
            BASE_CLEVER_FORM_URL = BASE_CLEVER_FORM_URL_TEST
            BASE_CLEVER_UPLOAD_FILE_URL = BASE_CLEVER_UPLOAD_FILE_LOCAL
        } else {
            BASE_CLEVER_FORM_URL = BASE_CLEVER_FORM_URL_ONLINE
            BASE_CLEVER_UPLOAD_FILE_URL = BASE_CLEVER_FILE_URL_ONLINE
        }

        // A null context throws here, after the URLs have already been switched.
        LibScoringTool.init(context!!, logSwitch, localAPIParam, isDebug)
    }

    // 应用上下文
    var context: Application? = null
    // 日志开关
    var logSwitch: Boolean = false

    // 协程作用域
    private var mApplicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 获取协程作用域
    fun getAppScope(): CoroutineScope {
        // The SupervisorJob keeps one failing child from cancelling the others, and work starts on
        // the main thread.
        return mApplicationScope
    }

    // 获取表单服务账号
    fun getBaseCleverFormAccount(): String {
        // The account follows the current URL, so before init or in debug it is the test account.
        return if (BASE_CLEVER_FORM_URL == BASE_CLEVER_FORM_URL_ONLINE) {
            "form_online_admin"
        } else {
            "form_test_user"
        }
    }
}
