/*
 * Computes the BMI item of form formId from the magnitudes of the height and weight items and
 * writes the result back, using the number of decimal places configured on the BMI item. If the
 * form or any of the three items is missing, nothing changes.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * 体重指数BMI 表单使用规则
 */
class BMIFormRule(val formId: Int) : CollectFormCustomRule {

    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // 按身高、体重计算BMI
        setMBI(formsMap)
    }

    private fun setMBI(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // 当前表单
        val mFormSynthesisModel = formsMap[formId.toString()] ?: return

        // 身高
        val mHeightItemBean = mFormSynthesisModel.mFormItemMap[IDENTIFIER_HEIGHT_LENGTH] ?: return
        // 体重
        val mWeightItemBean = mFormSynthesisModel.mFormItemMap[IDENTIFIER_WEIGHT] ?: return

        // BMI
        val mBodyMassIndexItemBean =
            mFormSynthesisModel.mFormItemMap[IDENTIFIER_BODY_MASS_INDEX] ?: return

        // 小数位数，未配置时为 0
        val designAttr = mBodyMassIndexItemBean.designAttr
        // checkedNumberAccuracy "2" gives 2 decimal places. A missing designAttr or attribute
        // gives 0, and so does a non-numeric value such as "x".
        val number = designAttr?.checkedNumberAccuracy?.toIntOrNull() ?: 0

        // Height and weight magnitudes are passed even when null, so getBMI receives whatever the
        // items currently hold.
        val bmi = CollectFormUtil.getBMI(
            mHeightItemBean.dataWithUnit?.magnitude,
            mWeightItemBean.dataWithUnit?.magnitude,
            number
        )

        // The computed value replaces the BMI item's data on every execution.
        CollectFormUtil.setItemData(mBodyMassIndexItemBean, bmi)
    }

    companion object {
        /**
         *  身高
         */
        private const val IDENTIFIER_HEIGHT_LENGTH = "height_length"

        /**
         *  体重
         */
        private const val IDENTIFIER_WEIGHT = "weight"

        /**
         *  BMI
         */
        private const val IDENTIFIER_BODY_MASS_INDEX = "fcco_body_mass_index"
    }


}
