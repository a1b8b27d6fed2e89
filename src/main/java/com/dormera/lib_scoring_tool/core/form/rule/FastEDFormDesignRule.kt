/*
 * Enables or disables dependent items in this form from other items' answers, and clears disabled
 * ones with setData(""). It changes the shared map in place, and the safe calls skip missing keys.
 * Some checks read answers that an earlier check may have just cleared, so the order in setEnabled
 * matters.
 */
package com.dormera.lib_scoring_tool.core.form.rule

import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

/**
 * FileName: FastEDFormDesignRule
 */
class FastEDFormDesignRule : FormDesignRule {
    override fun setEnabled(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        checkQG(scoreQuestionItemMap)
        checkQH(scoreQuestionItemMap)

        // Onset-than-24h is decided before symptom-started because the latter reads its answer:
        // e.g. onset datetime known "2" disables and clears onset-than-24h. Symptom-started, which
        // needs "2" there, is then evaluated on the cleared value.
        checkOnsetThan24h(scoreQuestionItemMap)
        checkSymptomStarted(scoreQuestionItemMap)
        checkLSWTKnown(scoreQuestionItemMap)

        checkAnosognosiaPerformed(scoreQuestionItemMap)
    }

    private fun checkQG(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        val isAnosognosiaPerformed = getIsAnosognosiaPerformed(scoreQuestionItemMap)
        // Anosognosia-anywhere stays enabled only while getIsAnosognosiaPerformed is true;
        // otherwise its answer is emptied so a stale value is not kept.
        scoreQuestionItemMap["qg__anosognosia_anywhere_"]?.itemState?.isEnabled = isAnosognosiaPerformed
        scoreQuestionItemMap["qg__anosognosia_anywhere_"]?.let {
            if (it.itemState?.isEnabled == false) {
                it.setData("")
            }
        }
    }

    private fun checkQH(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        val isAnosognosiaPerformed = getIsAnosognosiaPerformed(scoreQuestionItemMap)
        // Same rule as anosognosia-anywhere, applied to the arm item.
        scoreQuestionItemMap["qh__anosognosia_arm______"]?.itemState?.isEnabled = isAnosognosiaPerformed
        scoreQuestionItemMap["qh__anosognosia_arm______"]?.let {
            if (it.itemState?.isEnabled == false) {
                it.setData("")
            }
        }
    }

    private fun checkOnsetThan24h(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        // Enabled only when onset datetime known is "1"; a missing source item compares null to
        // "1" and disables it.
        scoreQuestionItemMap["ssunscore_onset_than_24h"]?.itemState?.isEnabled =
            scoreQuestionItemMap["ssunscore_onset_datetime__known_"]?.data == "1"
        scoreQuestionItemMap["ssunscore_onset_than_24h"]?.let {
            if (it.itemState?.isEnabled == false) {
                it.setData("")
            }
        }
    }

    private fun checkSymptomStarted(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        scoreQuestionItemMap["ssunscore_symptom_started"]?.itemState?.isEnabled =
            scoreQuestionItemMap["ssunscore_onset_than_24h"]?.data == "2"
        scoreQuestionItemMap["ssunscore_symptom_started"]?.let {
            if (it.itemState?.isEnabled == false) {
                it.setData("")
            }
        }
    }

    private fun checkLSWTKnown(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        // Last-seen-well time is enabled only when LSWT known is "1".
        scoreQuestionItemMap["ssunscore_lswt_known_last_seen_well_time_"]?.itemState?.isEnabled =
            scoreQuestionItemMap["ssunscore_lswt_known_"]?.data == "1"
        scoreQuestionItemMap["ssunscore_lswt_known_last_seen_well_time_"]?.let {
            if (it.itemState?.isEnabled == false) {
                it.setData("")
            }
        }
    }

    private fun checkAnosognosiaPerformed(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        // This item is always disabled and marked unscored because its value is derived: e.g.
        // speech comprehension "0" with arm "2" sets "1", while arm "3" sets it empty.
        scoreQuestionItemMap["anosognosia_performed_"]?.itemState?.isEnabled = false
        scoreQuestionItemMap["anosognosia_performed_"]?.itemState?.isUnScore = true
        if (getIsAnosognosiaPerformed(scoreQuestionItemMap)) {
            scoreQuestionItemMap["anosognosia_performed_"]?.setData("1")
        } else {
            scoreQuestionItemMap["anosognosia_performed_"]?.setData("")
        }
    }

    // Anosognosia is assessed when the arm answer is 1 or 2 and speech comprehension is 0
    private fun getIsAnosognosiaPerformed(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) =
        (scoreQuestionItemMap["qd_speech_comprehension"]?.data == "0" &&
            (scoreQuestionItemMap["qb_arm"]?.data == "1" ||
                scoreQuestionItemMap["qb_arm"]?.data == "2"))
}
