/*
 * Contract for holding a parsed form design: setFormDesignData loads a model, and the getters then
 * return its question items, result items and single form-info item.
 */
package com.dormera.lib_scoring_tool.core.form.helper

import com.dormera.lib_scoring_tool.core.model.FormControlModel
import com.dormera.lib_scoring_tool.core.model.FormDesignData

/**
 * FileName: FormDesignHelper
 * Description: 封装表单业务
 */
interface FormDesignHelper {

    fun setFormDesignData(model: FormControlModel)

    fun getQuestionItems(): List<FormDesignData>

    fun getResultItems(): List<FormDesignData>

    fun getFormInfoItem(): FormDesignData?
}
