/*
 * Holds the string request codes for scoring, user-info and patient-modification calls.
 */
package com.dormera.lib_scoring_tool.model

object ApiCode {
    const val ADD_SCORE = "A00005"
    const val MODIFY_SCORE = "A00006"
    const val Detail_SCORE = "A00008"
    const val GET_USER_INFO = "A00010"
    //修改患者信息接口
    const val MODIFY_PATIENT = "A00013"
}
