/*
 * Keeps a report verification token and nickname in their own MMKV instance, as one JSON string
 * with an expiry time. save parses a server response with Gson and writes token, nickname and
 * expiry. isLoginNeeded checks that an entry exists and has not expired, clearing an expired
 * entry, and getData returns the stored token and nickname.
 */
package com.dormera.lib_dossier.util

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.report.model.ReportVerificationDataBean
import com.dormera.lib_scoring_tool.util.TimeUtil
import com.tencent.mmkv.MMKV

import org.json.JSONObject

object ReportVerificationCache {

    private const val MMKV_ID_ST_FORM_CACHE = "MMKV_ID_REPORTVERIF"

    private const val CACHE_VERIF = "cache_verif"

    private fun getMMKV(): MMKV? {
        return MMKV.mmkvWithID(MMKV_ID_ST_FORM_CACHE)
    }

    fun isLoginNeeded(): Boolean {
        try {
            val result = getMMKV()?.decodeString(CACHE_VERIF)
            if (result != null) {
                if (result.isNotEmpty()) {
                    val overdueTime = JSONObject(result).get("overdueTime").toString()
                    val token = JSONObject(result).get("token").toString()
                    if (token.isNotEmpty()) {
                        // overdueTime is compared with System.currentTimeMillis(), so save must
                        // store epoch milliseconds. An entry with an empty token never counts as
                        // expired.
                        if (System.currentTimeMillis() > overdueTime.toLong()) {
                            clearCache()
                            return true
                        }
                    }
                }
            } else {
                return true
            }
        } catch (e: Exception) {

            // Unreadable JSON or a missing key ends up here and falls through to return false, so
            // no login is asked for.
            LogUtils.d(" saveForm error " + e.message)
        }
        return false
    }

    fun getData(): ReportVerificationDataBean? {
        val result = getMMKV()?.decodeString(CACHE_VERIF)
        if (result != null) {
            if (result.isNotEmpty()) {
                // JSONObject.get throws on a missing key and nothing here catches it, so a stored
                // entry without uNickName or token throws to the caller.
                val nickName = JSONObject(result).get("uNickName").toString()
                val token = JSONObject(result).get("token").toString()
                return ReportVerificationDataBean(token, nickName)
            }
        } else {
            return null
        }
        return null
    }

    fun save(
        res: String
    ) {
        try {
            val res = Gson().fromJson<ReportVerificationDataBean>(
                res,
                ReportVerificationDataBean::class.java
            )
            val jsonObject = JSONObject()
            val markformTime: Long =
                TimeUtil.dateToLong(TimeUtil.getNdayLastDate(+3))
            jsonObject.put("overdueTime", markformTime)
            // Nothing is written when the token is missing, so any earlier entry stays.
            if (res.UTToken == null) return
            jsonObject.put("token", "${res.UTToken}")
            // The string template stores a null nickname as the text null.
            jsonObject.put("uNickName", "${res.UNickName}")
            getMMKV()?.encode(CACHE_VERIF, jsonObject.toString())
        } catch (e: Exception) {
            LogUtils.d(" saveForm error " + e.message)
        }
    }

    fun clearCache() {
        // clear() removes every key in this MMKV instance, not only CACHE_VERIF.
        getMMKV()?.clear()
    }
}
