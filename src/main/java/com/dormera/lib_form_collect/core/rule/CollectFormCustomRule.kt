/*
 * Declares the hook through which a form applies its own rule to the shared map of all forms,
 * keyed by form id.
 */
package com.dormera.lib_form_collect.core.rule

import com.dormera.lib_form_collect.model.FormSynthesisModel
import java.util.concurrent.ConcurrentHashMap

/**
 * 自定义规则
 */
interface CollectFormCustomRule {


    fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>)
}
