/*
 * Each call emits the cached form model once, paired with code 0. A null cache still goes out as
 * (0, null).
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_form_collect.model.CollectFormControlModel

import kotlinx.coroutines.flow.FlowCollector

/**
 * @description :  给flow提供block  发送缓存中的CollectFormControlModel
 */
class FormWithCacheFlowBlock(private val formCache: CollectFormControlModel?) {

    /**  收集 formCache 的值给 外层的collector  */
    suspend operator fun invoke(collector: FlowCollector<Pair<Int, CollectFormControlModel?>>) {
        // Receivers must check the second value, because the code alone does not show whether a
        // model is present.
        collector.emit(Pair(0, formCache))
    }

}
