/*
 * This start hook only writes a debug log line each time it is invoked. It emits nothing into the
 * collector it receives.
 */
package com.dormera.lib_form_collect.repository

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.model.CollectFormControlModel

import kotlinx.coroutines.flow.FlowCollector

/**
 * @description :  特殊block  处于start
 */
class FormsDesignOnStart {

    suspend operator fun invoke(collector: FlowCollector<Pair<Int, CollectFormControlModel?>>) {
        LogUtils.d("getFormsDesign onStart")
    }

}
