/*
 * Sums eight numeric items of the form named by formId into grace_total_score and, when
 * grace_scale_discharge exists, maps that sum to a band written there. The total is cleared before
 * any input is read. If any of the eight items is absent, or its data does not parse as an
 * integer, the method returns with the total left blank and the band untouched. Nothing is kept
 * between runs, so each execute call reads the current items afresh.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * grace分层和评分
 * */
class GRACEScoreFormRule(val formId:Int):CollectFormCustomRule {
    companion object {
        private const val GRACE_TOTAL_SCORE = "grace_total_score"
        private const val GRACE_SCALE_DISCHARGE = "grace_scale_discharge"
        private const val AGE = "age"
        private const val HEART_RATE_AT_PRESENTATION = "heart_rate_at_presentation"
        private const val SYSTOLIC_BLOOD_PRESSURE_AT_PRESENTATION = "systolic_blood_pressure_at_presentation"
        private const val CREATININE_LEVEL_AT_PRESENTATION = "creatinine_level_at_presentation"
        private const val KILLP_GRADE = "killp_grade"
        private const val CARDIAC_ARREST = "fchr_cardiac_arrest"
        private const val STEMI = "fchr_depressed_st_segment_at_presentation"
        private const val ELEVATED_CARDIAC_ENZYMES_OR_MARKERS = "fchr_elevated_cardiac_enzymes_or_markers"
    }
    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        setGRACEScore(formsMap)
    }
    private fun setGRACEScore(formsMap: ConcurrentHashMap<String, FormSynthesisModel>){
        val mFormModel = formsMap["$formId"] ?: return
        val mGrace_total_score = mFormModel.mFormItemMap[GRACE_TOTAL_SCORE] ?: return
        val mGrace_scale_discharge = mFormModel.mFormItemMap[GRACE_SCALE_DISCHARGE]
        // Clearing first means a stale total never survives a run that stops on missing input
        // below.
        mGrace_total_score.setData("")
        val lstGraceScoreByForm = mutableListOf<Int>()
        val mAge = mFormModel.mFormItemMap[AGE] ?: return
        // Each input is added as its raw integer value. The elvis return aborts the whole rule on
        // a missing or non-integer entry, such as an age of "abc".
        lstGraceScoreByForm.add(mAge.data?.toIntOrNull() ?: return)
        val mHeart_rate_at_presentation = mFormModel.mFormItemMap[HEART_RATE_AT_PRESENTATION] ?: return
        lstGraceScoreByForm.add(mHeart_rate_at_presentation.data?.toIntOrNull() ?: return)
        val mSystolic_blood_pressure_at_presentation = mFormModel.mFormItemMap[SYSTOLIC_BLOOD_PRESSURE_AT_PRESENTATION] ?: return
        lstGraceScoreByForm.add(mSystolic_blood_pressure_at_presentation.data?.toIntOrNull() ?: return)
        val mCreatinine_level_at_presentation = mFormModel.mFormItemMap[CREATININE_LEVEL_AT_PRESENTATION] ?: return
        lstGraceScoreByForm.add(mCreatinine_level_at_presentation.data?.toIntOrNull() ?: return)
        val mKillp_grade = mFormModel.mFormItemMap[KILLP_GRADE] ?: return
        lstGraceScoreByForm.add(mKillp_grade.data?.toIntOrNull() ?: return)
        val mCardiac_arrest = mFormModel.mFormItemMap[CARDIAC_ARREST] ?: return
        lstGraceScoreByForm.add(mCardiac_arrest.data?.toIntOrNull() ?: return)
        val mStemi = mFormModel.mFormItemMap[STEMI] ?: return
        lstGraceScoreByForm.add(mStemi.data?.toIntOrNull() ?: return)
        val mElevated_cardiac_enzymes_or_markers =
            mFormModel.mFormItemMap[ELEVATED_CARDIAC_ENZYMES_OR_MARKERS] ?: return
        lstGraceScoreByForm.add(mElevated_cardiac_enzymes_or_markers.data?.toIntOrNull() ?: return)
        // Plain sum of the eight collected values, e.g. 65+80+120+90+1+0+1+1 gives 358.
        var iGraceStatistical = 0
        lstGraceScoreByForm.forEach {
            iGraceStatistical += it
        }
        CollectFormUtil.setItemData(mGrace_total_score,iGraceStatistical.toString())

        mGrace_scale_discharge?.let {
            // A sum of 108 or less gives "1", 109 through 140 gives "2", and above 140 gives "3".
            // For example, 120 falls in 109..140 and yields "2".
            val grace = when {
                iGraceStatistical<=108->"1"
                iGraceStatistical in 109..140->"2"
                iGraceStatistical>140->"3"
                else->""
            }
            CollectFormUtil.setItemData(it,grace)
        }
    }
}
