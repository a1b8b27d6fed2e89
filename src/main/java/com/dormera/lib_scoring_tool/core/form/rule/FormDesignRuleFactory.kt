/*
 * Maps an integer form id to its rule. The four listed forms get a new instance per call, and any
 * other id gets the shared EmptyDesignRule.
 */
package com.dormera.lib_scoring_tool.core.form.rule

import com.dormera.lib_scoring_tool.core.form.constant.FormIdConstant

/**
 * 逻辑规则实例工厂类 (简单工厂模式)
 */
object FormDesignRuleFactory {

    fun create(formId: Int): FormDesignRule {
        return when (formId) {
            FormIdConstant.FORM_ID_FAST_ED -> FastEDFormDesignRule()
            FormIdConstant.FORM_ID_NIHSS -> NIHSSFormDesignRule()
            FormIdConstant.FORM_ID_NDS -> NDSFormDesignRule()
            FormIdConstant.FORM_ID_MOCA -> MoCAFormDesignRule()
            else -> EmptyDesignRule
        }
    }

}
