/*
 * Picks a form-specific rule from the integer form id once, at construction. Each call to
 * setItemsEnable then applies that rule to the question-item map, so all enabling logic lives in
 * the rule.
 */
package com.dormera.lib_scoring_tool.core.form.helper

import com.dormera.lib_scoring_tool.core.form.rule.FormDesignRule
import com.dormera.lib_scoring_tool.core.form.rule.FormDesignRuleFactory
import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

/**
 * FileName: DesignRuleHelper
 * Description: 设计规则设置
 */
class DesignRuleHelper(private val formId: Int) {

    private val formDesignRule = FormDesignRuleFactory.create(formId)

    fun setItemsEnable(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        formDesignRule.setEnabled(scoreQuestionItemMap)
    }
}
