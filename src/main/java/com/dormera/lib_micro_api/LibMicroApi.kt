/*
 * Holds the LocalAPIParam that the API layer reads back through getLocalAPIParam; init must run
 * before any read, because reading an unset value throws NullPointerException.
 */
package com.dormera.lib_micro_api

import android.app.Application
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dormera.lib_micro_api.core.LocalAPIParam

object LibMicroApi {

    private var mLocalAPIParam: LocalAPIParam? = null

    fun init(context: Application, logSwitch: Boolean = false, localAPIParam: LocalAPIParam) {
        mLocalAPIParam = localAPIParam
    }

    private lateinit var context: Application
    private fun initUtils(con: Application, debug: Boolean = false) {
        Utils.init(con)
        this.context = con
        val logUtilsConfig = LogUtils.getConfig()
        logUtilsConfig.setBorderSwitch(false)
        logUtilsConfig.setLogSwitch(debug)
    }

    /**
     * APIHelper builds its LocalAPIConfigHelper from this value when the singleton is first
     * created, so init has to come before the first APIHelper.getInstance.
     */
    fun getLocalAPIParam(): LocalAPIParam {
        return mLocalAPIParam?:throw NullPointerException("LocalAPIParam is not init")
    }
}
