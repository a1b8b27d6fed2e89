package com.dormera.lib_form_collect.util

import com.dormera.lib_scoring_tool.core.model.FormDesignData

object CollectFormIdentifierUtil {

    /**
     * 检查采集表单设计数据项是否需要忽略: a divider shows no input, so it and its subtree are
     * left out of the form.
     */
    fun isDesignDataIgnore(data: FormDesignData): Boolean {
        return data.selectedControlType == "divider"
    }
}
