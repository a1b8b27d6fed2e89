/*
 * Maps the integer in MMSE_score to a grade text and writes it into MMSE_grade of the form named
 * by formId. An empty or missing score leaves the grade unchanged.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * MMSE评分策略
 * */
class MmseFormRule(val formId: Int):CollectFormCustomRule {
    companion object {
        private const val MMSE_GRADE = "MMSE_grade"        // MMSE认知分级
        private const val MMSE_SCORE = "MMSE_score"        // MMSE总分
    }
    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        setMMSE(formsMap)
    }
    private fun setMMSE(formsMap: ConcurrentHashMap<String, FormSynthesisModel>){
        val mFormModel = formsMap["$formId"] ?: return
        val mMMSE_grade = mFormModel.mFormItemMap[MMSE_GRADE] ?: return
        val mMmseScore = mFormModel.mFormItemMap[MMSE_SCORE] ?: return
        val iMmseScoreStr = mMmseScore.data
        if(iMmseScoreStr.isNullOrEmpty())
            return
        val iMmseScore = iMmseScoreStr.toInt()

        // Higher scores give lower grades: 27..30 gives "0", 20..26 "1", 10..19 "2" and 0..9 "3".
        // For example, 22 yields "1", and a score outside 0..30 writes an empty grade.
        val mmese = when(iMmseScore){
            in 27..30->"0"
            in 20..26->"1"
            in 10..19->"2"
            in 0..9->"3"
            else->""
        }
        CollectFormUtil.setItemData(mMMSE_grade,mmese)
    }
}
