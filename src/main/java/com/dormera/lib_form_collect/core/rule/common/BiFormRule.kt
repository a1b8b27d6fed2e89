/*
 * Derives the BI grade item of form formId from the BI score item of the same form, writing a
 * grade code from "1" to "5" according to the score band. If the form or either item is missing,
 * nothing changes.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * BI评分表 表单使用规则
 */
class BiFormRule(val formId: Int) : CollectFormCustomRule {

    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // 按BI分数设置BI分级
        setMMSE(formsMap)
    }

    private fun setMMSE(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // 当前表单
        val mFormSynthesisModel = formsMap[formId.toString()] ?: return

        // BI
        val mBIItemBean = mFormSynthesisModel.mFormItemMap[BI_GRADE] ?: return

        // BI 分数
        val mBIScoreItemBean = mFormSynthesisModel.mFormItemMap[BI_SCORE] ?: return

        // An empty or null score leaves the grade unchanged.
        if (!mBIScoreItemBean.getData().isNullOrEmpty()) {
            // toInt throws NumberFormatException for a non-integer score such as "72.5".
            var BIScore = mBIScoreItemBean.getData()!!.toInt()

            // The bands step in fives: 100 gives "1", 85 gives "2" and 30 gives "4". Scores
            // between bands, such as 72 or 98, give "", as does anything below 0 or above 100, and
            // "" clears the grade.
            var data = if (BIScore == 100) {
                "1"
            } else if (BIScore in 75..95) {
                "2"
            } else if (BIScore in 50..70) {
                "3"
            } else if (BIScore in 25..45) {
                "4"
            } else if (BIScore in 0..20) {
                "5"
            } else {
                ""
            }
            CollectFormUtil.setItemData(itemBean = mBIItemBean, data = data)
        }

    }

    companion object {
        /**
         * BI
         */
        private const val BI_GRADE = "BI_grade"


        /**
         * BI 分数
         */
        private const val BI_SCORE = "BI_score"
    }


}
