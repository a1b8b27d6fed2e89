/*
 * Enables each of six "untested reason" items only when its matching item holds data "9": left
 * arm, right arm, left leg, right leg, limb ataxia and speech. Whenever a reason item ends up
 * disabled, its data is cleared. Each check reads and writes its own pair of keys, and no check
 * touches another's keys. So the order of the calls in setEnabled does not change the result.
 */
package com.dormera.lib_scoring_tool.core.form.rule

import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

class NIHSSFormDesignRule : FormDesignRule {

    override fun setEnabled(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        checkLeftArmReasonUntested(scoreQuestionItemMap)
        checkRightArmReasonUntested(scoreQuestionItemMap)

        checkLeftLegUntestedReason(scoreQuestionItemMap)
        checkRightLegUntestedReason(scoreQuestionItemMap)

        checkLimbAtaxiaUntestedReason(scoreQuestionItemMap)

        checkSpeechUntestedReason(scoreQuestionItemMap)
    }

    /**
     * A missing motor_left_arm item, or any value other than "9", disables the reason item.
     */
    private fun checkLeftArmReasonUntested(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        scoreQuestionItemMap["left_arm_reason_untested"]?.itemState?.isEnabled =
            scoreQuestionItemMap["motor_left_arm"]?.data == "9"

        // This compares with false rather than negating. If the reason item or its itemState is
        // missing, the chain yields null and the clear is skipped.
        if (scoreQuestionItemMap["left_arm_reason_untested"]?.itemState?.isEnabled == false) {
            // Clearing means a reason entered earlier does not stay on an item that is now
            // disabled.
            scoreQuestionItemMap["left_arm_reason_untested"]?.setData("")
        }
    }

    /**
     * This follows the same pattern as the left arm, keyed on motor_right_arm.
     */
    private fun checkRightArmReasonUntested(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        scoreQuestionItemMap["right_arm_reason_untested"]?.itemState?.isEnabled =
            scoreQuestionItemMap["motor_right_arm"]?.data == "9"

        if (scoreQuestionItemMap["right_arm_reason_untested"]?.itemState?.isEnabled == false) {
            scoreQuestionItemMap["right_arm_reason_untested"]?.setData("")
        }
    }

    /**
     * This follows the same pattern, keyed on motor_left_leg.
     */
    private fun checkLeftLegUntestedReason(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        scoreQuestionItemMap["left_leg_untested_reason"]?.itemState?.isEnabled =
            scoreQuestionItemMap["motor_left_leg"]?.data == "9"

        if (scoreQuestionItemMap["left_leg_untested_reason"]?.itemState?.isEnabled == false) {
            scoreQuestionItemMap["left_leg_untested_reason"]?.setData("")
        }
    }

    /**
     * This follows the same pattern, keyed on motor_right_leg.
     */
    private fun checkRightLegUntestedReason(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        scoreQuestionItemMap["right_leg_untested_reason"]?.itemState?.isEnabled =
            scoreQuestionItemMap["motor_right_leg"]?.data == "9"

        if (scoreQuestionItemMap["right_leg_untested_reason"]?.itemState?.isEnabled == false) {
            scoreQuestionItemMap["right_leg_untested_reason"]?.setData("")
        }
    }

    /**
     * This follows the same pattern, keyed on limb_ataxia.
     */
    private fun checkLimbAtaxiaUntestedReason(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        scoreQuestionItemMap["limb_ataxia_untested_reason"]?.itemState?.isEnabled =
            scoreQuestionItemMap["limb_ataxia"]?.data == "9"

        if (scoreQuestionItemMap["limb_ataxia_untested_reason"]?.itemState?.isEnabled == false) {
            scoreQuestionItemMap["limb_ataxia_untested_reason"]?.setData("")
        }
    }

    /**
     * This follows the same pattern, keyed on speech. Example: speech "9" enables the item and
     * keeps its data, while speech "2" disables it and sets its data to "".
     */
    private fun checkSpeechUntestedReason(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        scoreQuestionItemMap["speech_untested_reason"]?.itemState?.isEnabled =
            scoreQuestionItemMap["speech"]?.data == "9"

        if (scoreQuestionItemMap["speech_untested_reason"]?.itemState?.isEnabled == false) {
            scoreQuestionItemMap["speech_untested_reason"]?.setData("")
        }
    }
}
