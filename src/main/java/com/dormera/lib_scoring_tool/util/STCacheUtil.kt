/*
 * Stores small values in the default MMKV store: the user bean as Gson JSON under the key
 * STUserBean, and one download state per file, keyed by the file name itself.
 */
package com.dormera.lib_scoring_tool.util

import android.text.TextUtils

import com.google.gson.Gson
import com.dormera.lib_scoring_tool.model.STUserBean
import com.tencent.mmkv.MMKV

object STCacheUtil {

    fun saveSTUserBean(data: STUserBean) {
        val standardMMKV = MMKV.defaultMMKV()
        standardMMKV?.encode("STUserBean", Gson().toJson(data))
    }

    /**
     * Null when nothing is stored, when defaultMMKV returns null, or when the stored JSON fails to
     * parse.
     */
    fun getSTUserBean(): STUserBean? {
        val standardMMKV = MMKV.defaultMMKV()
        val data = standardMMKV?.decodeString("STUserBean")
        if (TextUtils.isEmpty(data)) {
            return null
        }
        return try {
            Gson().fromJson(data, STUserBean::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /*
     *文件下载状态 待下载
     */
    const val DOWNLOAD_FILE_STATE_NOT = -1
    /*
     *文件下载状态 下载中
     */
    const val DOWNLOAD_FILE_STATE_LOADING = 0
    /*
     *文件下载状态 下载成功
     */
    const val DOWNLOAD_FILE_STATE_SUCCESS = 1

    fun saveDownloadFileState(fileName: String, state: Int) {
        val standardMMKV = MMKV.defaultMMKV()
        standardMMKV?.encode(fileName, state)
    }

    fun getDownloadFileState(fileName: String): Int {
        val standardMMKV = MMKV.defaultMMKV()
        // An unknown file name or a missing store reads as DOWNLOAD_FILE_STATE_NOT, so a download
        // that never started looks the same as a failed one.
        return standardMMKV?.decodeInt(fileName, DOWNLOAD_FILE_STATE_NOT) ?: DOWNLOAD_FILE_STATE_NOT
    }
}
