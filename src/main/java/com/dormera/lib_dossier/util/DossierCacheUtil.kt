/*
 * Keeps dossier session values. The user bean and the isSZCloud flag are delegated to FCCacheUtil,
 * and the project id is stored in the default MMKV under dossierProjectId.
 */
package com.dormera.lib_dossier.util

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.util.FCCacheUtil
import com.dormera.lib_scoring_tool.model.STUserBean
import com.tencent.mmkv.MMKV

import kotlin.jvm.JvmStatic

object DossierCacheUtil {

    /**
     * JvmStatic exposes these methods as static methods to Java callers.
     */
    @JvmStatic
    fun saveUserBean(data : STUserBean) {
        FCCacheUtil.saveUserBean(data)
    }

    @JvmStatic
    fun getUserBean(): STUserBean? {
        return FCCacheUtil.getUserBean()
    }

    /**
     * 设置当前项目id
     */
    @JvmStatic
    fun setProjectId(projectId: String) {
        LogUtils.d("setProjectId:$projectId")
        // If defaultMMKV returns null, nothing is written.
        MMKV.defaultMMKV()?.encode("dossierProjectId", projectId )
    }

    /**
     * 获取当前项目id
     */
    @JvmStatic
    fun getProjectId(): String {
        // A null MMKV and a never-set id both yield an empty string.
        val projectId = MMKV.defaultMMKV()?.decodeString("dossierProjectId") ?: ""
        LogUtils .d("getProjectId:$projectId")
        return projectId
    }

    /**
     * 是否深圳主数据
     */
    @JvmStatic
    fun saveIsSZCloud(boolean: Boolean) {
        FCCacheUtil.saveIsSZCloud(boolean)
    }

    /**
     * 获取当前项目是否深圳主数据
     */
    @JvmStatic
    fun getIsSZCloud(): Boolean {
        return FCCacheUtil.getIsSZCloud()
    }

}
