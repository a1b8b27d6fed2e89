/*
 * Decides from a design item's control type and identifier whether the item is skipped as a
 * question or skipped during result handling.
 */
package com.dormera.lib_scoring_tool.core.util

import com.dormera.lib_scoring_tool.core.model.FormDesignData

object FormIdentifierUtil {


    /**
     * 检查表单设计数据项是否需要忽略问题
     *
     * @param data 表单设计数据项
     * @return 是否忽略
     */
    fun isDesignDataQuestionIgnore(data: FormDesignData): Boolean {
        // 分隔控件，且标识不属于 ssrule 多选规则
        return data.selectedControlType == "divider" &&
                data.identifier?.contains("ssrule_multi_identifier") != true &&
                data.identifier?.contains("ssrule_multi_cumsum") != true
    }

    /**
     * 检查表单设计数据项是否需要忽略结果处理
     *
     * @param data 表单设计数据项
     * @return 是否忽略
     */
    fun isDesignDataResultIgnore(data: FormDesignData): Boolean {
        // Dividers and group boxes are always skipped for results, even a divider that still
        // counts as a question because its identifier contains an ssrule marker.
        return data.selectedControlType == "divider" ||
                data.selectedControlType == "group-box"
    }
}
