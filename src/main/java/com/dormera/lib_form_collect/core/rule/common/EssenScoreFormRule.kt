/*
 * Computes the ESSEN total and grade of form formId from eight integer answers in the same form,
 * but only when item "fchr_ESSEN_any_performed" holds "1". The total is cleared first, and then
 * each answer is parsed. If any answer is missing or not an integer, the method returns with the
 * total empty and the grade untouched. Otherwise the answers are summed and the total is written.
 * If the grade item exists, its code is then chosen from the total.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * ESSEN 评分表 表单使用规则
 */
class EssenScoreFormRule(val formId: Int) : CollectFormCustomRule {

    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // 计算ESSEN总分及结果
        setScore(formsMap)
    }

    private fun setScore(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // 当前表单
        val mFormSynthesisModel = formsMap[formId.toString()] ?: return

        // 总分
        val mTotalScoreItemBean = mFormSynthesisModel.mFormItemMap["ESSEN_total_score"] ?: return

        // 结果
        val mGradeItemBean = mFormSynthesisModel.mFormItemMap["ESSEN_scale"]

        // 是否开展
        val mEnabledItemBean = mFormSynthesisModel.mFormItemMap["fchr_ESSEN_any_performed"]
        var enabled = mEnabledItemBean?.getData()

        // A missing enabled item gives null here, so the rule returns before clearing and the
        // existing total stays.
        if (enabled != "1") {
            // 非开展ESSEN, 不经过计算分数
            return
        }

        // 先清空总分
        mTotalScoreItemBean.setData("")

        val paramsList: MutableList<Int> = ArrayList()

        // 年龄
        val ageParam = mFormSynthesisModel.mFormItemMap["age"]?.getData()?.toIntOrNull() ?: return
        // The age item's integer value is added unchanged, just like the yes/no answers.
        paramsList.add(ageParam)

        // 高血压：0，无；1，有
        val gxbParam =
            mFormSynthesisModel.mFormItemMap["fchr_hypertension"]?.getData()?.toIntOrNull()
                ?: return
        paramsList.add(gxbParam)

        // 心肌梗死史：0，无；1，有
        val xqnsParam =
            mFormSynthesisModel.mFormItemMap["fchr_previous_ami"]?.getData()?.toIntOrNull()
                ?: return
        paramsList.add(xqnsParam)

        // 糖尿病：0，无；1，有
        val tnbParam =
            mFormSynthesisModel.mFormItemMap["fchr_diabetes_mellitus"]?.getData()?.toIntOrNull()
                ?: return
        paramsList.add(tnbParam)

        // 心血管病
        val xxgParam =
            mFormSynthesisModel.mFormItemMap["fchr_other_cvd"]?.getData()?.toIntOrNull() ?: return
        paramsList.add(xxgParam)

        // 外周动脉疾病：0，无；1，有
        val wzdmParam =
            mFormSynthesisModel.mFormItemMap["fchr_peripheral_artery_disease"]?.getData()
                ?.toIntOrNull() ?: return
        paramsList.add(wzdmParam)

        // 吸烟史
        val xys = mFormSynthesisModel.mFormItemMap["fchr_smoking"]?.getData()?.toIntOrNull()
            ?: return
        paramsList.add(xys)

        // 卒中及短暂性脑缺血：0，无；1，有
        val czddnqxParam =
            mFormSynthesisModel.mFormItemMap["fchr_previous_stroke_tia"]?.getData()?.toIntOrNull()
                ?: return
        paramsList.add(czddnqxParam)

        // Example: the answers 1, 1, 0, 1, 0, 0, 1, 0 give a total of 4.
        var total = 0
        for (i in paramsList) {
            total += i
        }

        CollectFormUtil.setItemData(mTotalScoreItemBean, "$total")

        // If the grade item is absent, only the total is written.
        mGradeItemBean?.apply {
            // A total of 4 gives "2" and 8 gives "3". Any total up to 2, including negative ones,
            // gives "1", while 10 or more gives "", which clears the grade.
            var data = if (total <= 2) {
                "1"
            } else if (total in 3..6) {
                "2"
            } else if (total in 7..9) {
                "3"
            } else {
                ""
            }
            CollectFormUtil.setItemData(this, data)
        }
    }

}
