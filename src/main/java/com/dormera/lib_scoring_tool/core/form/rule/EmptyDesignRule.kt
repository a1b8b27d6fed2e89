/*
 * Rule used for forms without specific logic; setEnabled leaves every item's state and data
 * untouched.
 */
package com.dormera.lib_scoring_tool.core.form.rule

import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

/**
 * FileName: EmptyDesignRule
 * Description: 默认空规则实现
 */
object EmptyDesignRule : FormDesignRule {
    override fun setEnabled(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {

    }
}
