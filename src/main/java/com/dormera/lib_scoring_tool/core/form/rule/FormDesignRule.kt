/*
 * Contract for per-form rules that update the enabled state and data of items in the given map.
 */
package com.dormera.lib_scoring_tool.core.form.rule

import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

/**
 * FileName: FormDesignRule
 * Description: 表单设计器规则设置
 */
interface FormDesignRule {

    fun setEnabled(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>)

}
