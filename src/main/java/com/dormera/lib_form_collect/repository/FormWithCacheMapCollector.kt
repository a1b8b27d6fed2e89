/*
 * Turns each raw string HTTP response for one form into a (code, model) pair for the outer
 * collector. It reuses the cached model when the server's edition matches the stored one, and
 * otherwise parses and saves the response body. The edition holder, the cache and the form id all
 * come from the owning FormWithCacheMapFlow. A successful parse writes the new edition back into
 * that shared holder, so any later response is compared against it.
 */
package com.dormera.lib_form_collect.repository

import android.text.TextUtils

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_form_collect.model.CollectFormControlModel
import com.dormera.lib_form_collect.model.CollectFormResponseBean
import com.dormera.lib_form_collect.util.CollectFormCacheUtil
import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.HttpResponse

import kotlinx.coroutines.flow.FlowCollector

/**
 * @description :  匿名 取缓存匹配接口返回值 的collect
 * @param [collector]  外层的FlowCollector<Pair<Int, CollectFormControlModel?>>
 * <br> [outerThis] 外层FormWithCacheMapFlow的this
 */
class FormWithCacheMapCollector(private val collector: FlowCollector<Pair<Int, CollectFormControlModel?>>, private val outerThis: FormWithCacheMapFlow) : FlowCollector<HttpResponse<String>> {

    /**  收集 CollectFormControlModel?对象给 外层的collector  */
    override suspend fun emit(value: HttpResponse<String>) {
        // 0 成功, -1 缓存丢失, -2 无数据, -3 网络错误, -4 解析失败
        var retTmp = 0
        var modelTmp: CollectFormControlModel? = null
        when (value.dataState) {
            DataState.STATE_SUCCESS -> {
                // The cache is reused only when the response edition is non-empty, equals the
                // stored edition, and the stored edition is not "0.0". For example, stored "1.2"
                // with response "1.2" reuses the cache, while a stored "0.0" always reparses.
                if (!TextUtils.isEmpty(value.edition) && value.edition == outerThis.edition.element && outerThis.edition.element != "0.0") {
                    //数据没更新 使用本地缓存
                    if (outerThis.formCache != null) {
                        modelTmp = outerThis.formCache
                    } else {
                        //缓存丢失 移除本地表单记录
                        CollectFormCacheUtil.removeForm(outerThis.formId)
                        retTmp = -1
                    }
                } else {
                    //数据有更新 解析接口数据 并保存
                    if (value.data != null && value.data!!.isNotEmpty()) {
                        try {
                            val gson = Gson()
                            val bean = gson.fromJson(value.data as String, CollectFormResponseBean::class.java)
                            //保存edition值
                            val edition = value.edition
                            // The edition is updated before the model is built, so the model and
                            // the shared holder carry the same value. A null response edition
                            // keeps the previous one.
                            if (edition != null) outerThis.edition.element = edition
                            // The !! on either bean field throws if that field is missing, as does
                            // the cast when the edition is null. The catch below turns either case
                            // into code -4, and the form is not saved.
                            modelTmp = CollectFormControlModel(bean.formcontorldata!!, bean.formdata!!, outerThis.edition.element as String)
                            CollectFormCacheUtil.saveForm(outerThis.formId, modelTmp)
                            LogUtils.d("saveForm formId:${outerThis.formId}")
                        } catch (ex: Exception) {
                            LogUtils.e("getFormWithCache formId:${outerThis.formId} gson parse error")
                            retTmp = -4
                        }
                    } else {
                        // An absent or empty body gives code -2.
                        retTmp = -2
                    }
                }
            }
            else -> {
                //网络错误 返回null
                retTmp = -3
            }
        }
        // Exactly one pair is emitted per response, whichever branch ran.
        collector.emit(Pair(retTmp, modelTmp))
    }

}
