/*
 * Chains two enable rules over the shared item map. two_commands is enabled only when
 * two_questions holds "-1". The healthy-side limb item is enabled only when two_commands holds
 * "-1". Any item that ends up disabled has its data cleared.
 */
package com.dormera.lib_scoring_tool.core.form.rule

import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

class NDSFormDesignRule : FormDesignRule {

    override fun setEnabled(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        // This must run first: when it clears two_commands, the next check sees the cleared value
        // and also disables and clears the limb item.
        checkTwoCommands(scoreQuestionItemMap)
        checkStrongLocalIrritationLimbOnHealthySide(scoreQuestionItemMap)
    }

    private fun checkTwoCommands(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        scoreQuestionItemMap["two_commands"]?.itemState?.isEnabled =
            scoreQuestionItemMap["two_questions"]?.data == "-1"


        // If two_commands or its itemState is missing, the chain yields null rather than false, so
        // nothing is cleared.
        if (scoreQuestionItemMap["two_commands"]?.itemState?.isEnabled == false) {
            scoreQuestionItemMap["two_commands"]?.setData("")
        }
    }

    private fun checkStrongLocalIrritationLimbOnHealthySide(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        scoreQuestionItemMap["strong_local_irritation__limb_on_healthy_side_"]?.itemState?.isEnabled =
            scoreQuestionItemMap["two_commands"]?.data == "-1"


        if (scoreQuestionItemMap["strong_local_irritation__limb_on_healthy_side_"]?.itemState?.isEnabled == false) {
            scoreQuestionItemMap["strong_local_irritation__limb_on_healthy_side_"]?.setData("")
        }
    }
}
