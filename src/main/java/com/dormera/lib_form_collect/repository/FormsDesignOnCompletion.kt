/*
 * This completion hook only logs how the forms-design flow ended. A null throwable and a throwable
 * with a null message both log "no error".
 */
package com.dormera.lib_form_collect.repository

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.model.CollectFormControlModel

import kotlinx.coroutines.flow.FlowCollector

/**
 * @description :  特殊block  处于completion  调试用
 */
class FormsDesignOnCompletion {

    suspend operator fun invoke(collector: FlowCollector<Pair<Int, CollectFormControlModel?>>, e: Throwable?) {
        LogUtils.d("getFormsDesign onCompletion e.msg:${e?.message ?: "no error"}")
    }

}
