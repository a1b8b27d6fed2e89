/*
 * Persists a user bean as Gson JSON and a boolean flag in the default MMKV store; each save/get
 * pair shares a fixed key.
 */
package com.dormera.lib_form_collect.util

import android.text.TextUtils
import com.google.gson.Gson
import com.dormera.lib_scoring_tool.model.STUserBean
import com.tencent.mmkv.MMKV

object FCCacheUtil {

    fun saveUserBean(data: STUserBean) {
        MMKV.defaultMMKV()?.encode("FCUserBean", Gson().toJson(data))
    }

    fun getUserBean(): STUserBean? {
        val str = MMKV.defaultMMKV()?.decodeString("FCUserBean")
        if (TextUtils.isEmpty(str)) return null

        // A missing key and JSON that fails to parse both come back as null.
        return try {
            Gson().fromJson(str, STUserBean::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun saveIsSZCloud(value: Boolean) {
        MMKV.defaultMMKV()?.encode("dossierIsSZCloud", value)
    }

    fun getIsSZCloud(): Boolean {
        // Falls back to false when the default MMKV instance is null.
        return MMKV.defaultMMKV()?.decodeBool("dossierIsSZCloud") ?: false
    }

}
