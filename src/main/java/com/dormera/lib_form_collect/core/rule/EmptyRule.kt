/*
 * A rule whose execute does nothing, returned by the factory for form ids that have no custom
 * rules.
 */
package com.dormera.lib_form_collect.core.rule

import com.dormera.lib_form_collect.model.FormSynthesisModel
import java.util.concurrent.ConcurrentHashMap

/**
 * 不对表单做校验处理
 */
object EmptyRule : CollectFormCustomRule {
    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // DO NOTHING
    }
}
