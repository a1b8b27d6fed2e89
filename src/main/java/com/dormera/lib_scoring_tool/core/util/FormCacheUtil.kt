/*
 * Caches form models as JSON strings in one dedicated MMKV instance, each under a key built from a
 * fixed prefix and the form ID. saveForm serializes with Gson and writes, getForm reads and parses
 * the same key, and removeForm deletes that key. clearAllFormCache empties the whole instance at
 * once.
 */
package com.dormera.lib_scoring_tool.core.util

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_scoring_tool.core.model.FormControlModel
import com.tencent.mmkv.MMKV

/**
 * 表单缓存工具类，用于管理表单数据的本地存储
 */
object FormCacheUtil {
    private const val FORM_KEY = "form_control_"
    private const val MMKV_ID_ST_FORM_CACHE = "MMKV_ID_ST_FORM_CACHE"

    /**
     * 获取MMKV实例
     * @return MMKV实例
     */
    private fun getMMKV(): MMKV? {
        return MMKV.mmkvWithID(MMKV_ID_ST_FORM_CACHE)
    }

    /**
     * 从缓存中获取表单数据
     * @param formId 表单ID
     * @return FormControlModel 解析后的表单控制模型，如果获取失败则返回null
     */
    fun getForm(formId: String): FormControlModel? {
        return try {
            // A key that was never saved decodes to null, so getForm returns null; a parse failure
            // also ends as null through the catch.
            val json = getMMKV()?.decodeString(getFormKey(formId))
            if (json == null) {
                null
            } else {
                Gson().fromJson(json, FormControlModel::class.java)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 将表单数据保存到缓存中
     * @param formId 表单ID
     * @param model 表单控制模型
     */
    fun saveForm(formId: String, model: FormControlModel) {
        try {
            val gson = Gson()
            val json = gson.toJson(model)
            getMMKV()?.encode(getFormKey(formId), json)
        } catch (e: Exception) {
            // A serialization or write failure is only logged, so the caller cannot tell the form
            // was not cached.
            LogUtils.d(" saveForm error ${e.message}")
        }
    }

    /**
     * 从缓存中移除指定表单
     * @param formId 表单ID
     */
    fun removeForm(formId: String) {
        getMMKV()?.removeValueForKey(getFormKey(formId))
    }

    /**
     * 获取表单在MMKV中的key
     * @param formId 表单ID
     * @return 表单key字符串
     */
    private fun getFormKey(formId: String): String {
        // For example, formId "42" gives the key "form_control_42".
        return "$FORM_KEY$formId"
    }

    /**
     * 清除所有表单缓存数据
     */
    fun clearAllFormCache() {
        // Removes every key in this MMKV instance, including any key that does not use the form
        // prefix.
        getMMKV()?.clear()
    }
}
