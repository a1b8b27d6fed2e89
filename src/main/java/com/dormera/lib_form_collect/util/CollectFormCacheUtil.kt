package com.dormera.lib_form_collect.util

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.model.CollectFormControlModel
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

/**
 * 采集表单缓存工具类: the form designs and data of the collect forms, by form id, with the
 * edition they were fetched at.
 */
object CollectFormCacheUtil {
    private const val FORM_KEY = "form_control_"
    private const val MMKV_ID_FC_FORM_CACHE = "MMKV_ID_FC_FORM_CACHE"

    private fun getMMKV(): MMKV? = MMKV.mmkvWithID(MMKV_ID_FC_FORM_CACHE)

    fun getForm(formId: String): CollectFormControlModel? {
        return try {
            getMMKV()?.decodeString(FORM_KEY + formId)?.let { Gson().fromJson(it, CollectFormControlModel::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    /** The cached edition, or "0.0" (none) when the form isn't cached. */
    fun getFormEdition(formId: String): String {
        return getForm(formId)?.edition?.takeIf { it.isNotEmpty() } ?: "0.0"
    }

    fun saveForm(formId: String, model: CollectFormControlModel) {
        try {
            getMMKV()?.encode(FORM_KEY + formId, Gson().toJson(model))
        } catch (e: Exception) {
            LogUtils.d(" saveForm error ${e.message}")
        }
    }

    fun removeForm(formId: String) {
        getMMKV()?.removeValueForKey(FORM_KEY + formId)
    }

    fun clearAllFormCache() {
        getMMKV()?.clear()
    }
}
