/*
 * Stores and reads the current user through DossierCacheUtil and extracts its uuCode.
 */
package com.dormera.lib_dossier.util

import com.dormera.lib_scoring_tool.model.STUserBean

/**
 * 用户相关
 */
object DossierUserUtil {

    /**
     * 保存用户信息
     */
    fun saveUserBean(data: STUserBean) {
        DossierCacheUtil.saveUserBean(data)
    }

    /**
     * 获得用户信息
     */
    fun getUserBean(): STUserBean? {
        return DossierCacheUtil.getUserBean()
    }

    /**
     * 获取[uuCode]
     */
    fun getUUCode(userBean: STUserBean, useTestSZCloud: Boolean = false): String {
        // Throws NullPointerException when userinfo or uuCode is null.
        return userBean.userinfo!!.uuCode!!
    }
}
