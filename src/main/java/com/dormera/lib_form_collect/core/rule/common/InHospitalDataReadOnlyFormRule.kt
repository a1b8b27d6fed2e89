/*
 * Marks the episode_id and hospitalized_date items of the form named by formId as disabled by
 * setting disabled on their designData. Each of the two steps looks up the form itself, so a
 * missing item or a null designData skips only that item.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import java.util.concurrent.ConcurrentHashMap

class InHospitalDataReadOnlyFormRule(val formId:Int):CollectFormCustomRule {
    companion object {
        private const val IDENTIFIER_IN_HOSPITAL_TIME = "hospitalized_date"     // 入院时间
        private const val IDENTIFIER_IN_HOSPITAL_NUMBER = "episode_id"     // 住院号
    }
    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        setInHospitalNumberReadOnly(formsMap)
        setInHospitalTimeReadOnly(formsMap)
    }
    private fun setInHospitalNumberReadOnly(formsMap: ConcurrentHashMap<String, FormSynthesisModel>){
        val mFormModel = formsMap["$formId"] ?: return
        val mEpisodeId = mFormModel.mFormItemMap[IDENTIFIER_IN_HOSPITAL_NUMBER] ?: return
        // The rule only ever sets true and never reads item data, so running it repeatedly gives
        // the same result.
        mEpisodeId.designData?.disabled = true
    }
    private fun setInHospitalTimeReadOnly(formsMap: ConcurrentHashMap<String, FormSynthesisModel>){
        val mFormModel = formsMap["$formId"] ?: return
        val mHospitalized_date = mFormModel.mFormItemMap[IDENTIFIER_IN_HOSPITAL_TIME] ?: return
        mHospitalized_date.designData?.disabled = true
    }
}
