/*
 * Adds successfully loaded form models to a list the caller supplies, and logs every pair it
 * rejects.
 */
package com.dormera.lib_form_collect.repository

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.model.CollectFormControlModel

import kotlinx.coroutines.flow.FlowCollector

/**
 * @description :  获取到 多个对象后 添加到集合中
 */
class FormsDesignCollector(private val responseList: ArrayList<CollectFormControlModel>) : FlowCollector<Pair<Int, CollectFormControlModel?>> {

    /**  获取到 对象后 添加到集合中  */
    override suspend fun emit(value: Pair<Int, CollectFormControlModel?>) {
        val ret = value.first
        val formBean = value.second
        LogUtils.d("getFormsDesign collect ret:$ret")
        // Both conditions must hold, so a pair such as (-4, model) is logged and left out of the
        // list.
        if (ret == 0 && formBean != null) {
            responseList.add(formBean)
        } else {
            LogUtils.e("getFormsDesign ret:$ret")
        }
    }

}
