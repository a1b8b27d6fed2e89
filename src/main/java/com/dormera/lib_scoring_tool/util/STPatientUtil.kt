/*
 * Maps the sex labels "男" and "女" to the codes "1" and "2"; any other input, null included, is
 * returned unchanged.
 */
package com.dormera.lib_scoring_tool.util

object STPatientUtil {

    fun sexLabel2Value(label : String?) : String? {
        var value = label
        if (label == "男"){
            value = "1"
        }else if (label == "女"){
            value = "2"
        }
        return value
    }
}
