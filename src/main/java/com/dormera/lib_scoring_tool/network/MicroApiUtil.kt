/*
 * Lets Java callers read APIHelper's sACode statically; a null code comes back empty.
 */
package com.dormera.lib_scoring_tool.network

import com.dormera.lib_micro_api.core.APIHelper

import kotlin.jvm.JvmStatic

object MicroApiUtil {

    @JvmStatic
    fun getSACode(): String {
        return APIHelper.getInstance().sACode.orEmpty()
    }

}
