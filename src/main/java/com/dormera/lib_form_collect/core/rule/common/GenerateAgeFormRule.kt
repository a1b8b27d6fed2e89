/*
 * Fills the age item of the form named by formId from the data of its birth_date item, using
 * CollectFormUtil.getAgeByFormDateTime for the conversion.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * 生成年龄
 * */
class GenerateAgeFormRule(val formId: Int):CollectFormCustomRule {
    companion object {
        private const val IDENTIFIER_BIRTH_DATE = "birth_date"      // 出生日期
        private const val IDENTIFIER_AGE = "age"      // 年龄
    }
    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        setAge(formsMap)
    }
    private fun setAge(formsMap: ConcurrentHashMap<String, FormSynthesisModel>){
        val mFormModel = formsMap["$formId"] ?: return
        // Without an age item there is nothing to write, so the rule stops. A missing birth_date
        // item still reaches the helper, as a null value.
        val mAge = mFormModel.mFormItemMap[IDENTIFIER_AGE] ?: return
        val mBirth_date = mFormModel.mFormItemMap[IDENTIFIER_BIRTH_DATE]?.data
        val mMAge = mFormModel.mFormItemMap[IDENTIFIER_BIRTH_DATE]
        val sAge = CollectFormUtil.getAgeByFormDateTime(mMAge?.data)
        CollectFormUtil.setItemData(mAge,sAge)
    }
}
