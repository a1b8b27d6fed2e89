/*
 * Reads form-item metadata: parses an image description written as JSON behind a leading asterisk,
 * and classifies FormItemBean items by control type and identifier.
 */
package com.dormera.lib_scoring_tool.util

import android.text.TextUtils

import com.google.gson.Gson
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.ImageFormDescModel

object FormUtil {

    /**
     * Null for null or empty input, for text without a leading *, or for JSON that Gson rejects;
     * for *{...} only the part after the asterisk is parsed.
     */
    fun parseImageFormDesc(data: String?): ImageFormDescModel? {
        return if (TextUtils.isEmpty(data)) {
            null
        } else if (!data!!.startsWith("*")) {
            null
        } else {
            val tempData = data.substring(1)
            try {
                Gson().fromJson(tempData, ImageFormDescModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * 是否是多组判断视图
     */
    fun isMultiGroupJudgeView(item: FormItemBean): Boolean {
        return if (item.designData?.selectedControlType != "radio") {
            false
        } else {
            // A null identifier makes contains give null, the elvis turns it into false, and the
            // negation returns true.
            !(item.designData?.identifier?.contains("ssnormalradio") ?: false)
        }
    }

    /**
     * 是否是图片视图
     */
    fun isImageView(item: FormItemBean): Boolean {
        return if (item.designData?.selectedControlType != "label") {
            false
        } else {
            item.designData?.identifier?.contains("ssimg") ?: false
        }
    }
}
