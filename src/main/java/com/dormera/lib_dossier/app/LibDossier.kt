/*
 * Holds the dossier module's process-wide settings. init stores the Application and the log and
 * debug flags, then passes them with the API parameters on to LibFormCollect.init. appScope
 * exposes one shared main-thread coroutine scope.
 */
package com.dormera.lib_dossier.app

import android.annotation.SuppressLint
import android.app.Application

import com.dormera.lib_form_collect.app.LibFormCollect
import com.dormera.lib_micro_api.core.LocalAPIParam

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@SuppressLint("StaticFieldLeak")
object LibDossier {
    var context: Application? = null

    var logSwitch = false

    var isDebug = false

    /**
     * 全局scope
     */
    private val mApplicationScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Built on a SupervisorJob, so one failed child coroutine does not cancel the others launched
     * in this scope.
     */
    val appScope: CoroutineScope
        get() = mApplicationScope

    /**
     * 初始化
     *
     * @param application      application
     * @param logSwitch        logSwitch
     * @param localAPIParam         localAPIParam
     * @param isDebug          isDebug
     */
    @JvmStatic
    fun init(
        application: Application?, logSwitch: Boolean = false,
        localAPIParam: LocalAPIParam, isDebug: Boolean
    ) {
        // context stays null until init runs.
        context = application
        this.isDebug = isDebug
        this.logSwitch = logSwitch
        LibFormCollect.init(application, logSwitch, localAPIParam, isDebug)
    }
}
