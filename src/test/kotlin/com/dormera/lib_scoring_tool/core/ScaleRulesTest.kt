/*
 * Runs the per-scale rules from FormDesignRuleFactory on bare item maps, with no screen or server,
 * and checks which items they enable, clear or fill, plus the ID-number validator. Each case
 * builds a map of items, sets the given answers, applies the factory's rule for one form id in
 * place and reads item state and data back.
 */
package com.dormera.lib_scoring_tool.core

import com.dormera.lib_scoring_tool.core.form.constant.FormIdConstant
import com.dormera.lib_scoring_tool.core.form.rule.FormDesignRuleFactory
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.Zhengze
import java.util.concurrent.ConcurrentHashMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The per-scale rules that show, hide and derive items, and the ID-number check. */
class ScaleRulesTest {

    /**
     * Every answered identifier and every name in others gets a fresh FormItemBean keyed by it;
     * only answered ones get data, so the others start empty and are where a rule writes.
     */
    private fun items(vararg answers: Pair<String, String>, others: List<String> = emptyList()) =
        ConcurrentHashMap<String, FormItemBean>().apply {
            (answers.map { it.first } + others).forEach { put(it, FormItemBean(FormDesignData(identifier = it))) }
            answers.forEach { get(it.first)!!.setData(it.second) }
        }

    /**
     * setEnabled changes the map in place and the same map is returned, so tests read the outcome
     * straight from it.
     */
    private fun apply(formId: Int, map: ConcurrentHashMap<String, FormItemBean>) = map.also { FormDesignRuleFactory.create(formId).setEnabled(it) }

    @Test
    fun fastEdAsksAboutAnosognosiaOnlyForArmWeaknessWithComprehension() {
        // With arm answer 2 and comprehension 0 the anosognosia question stays enabled,
        // anosognosia_performed_ is set to 1 and marked unscored, and with no onset-known answer
        // ssunscore_onset_than_24h is disabled.
        val asked = apply(FormIdConstant.FORM_ID_FAST_ED, items("qb_arm" to "2", "qd_speech_comprehension" to "0", "qg__anosognosia_anywhere_" to "1",
            others = listOf("anosognosia_performed_", "ssunscore_onset_than_24h")))
        assertTrue(asked["qg__anosognosia_anywhere_"]!!.itemState.isEnabled)
        assertEquals("1", asked["anosognosia_performed_"]!!.data)
        assertTrue(asked["anosognosia_performed_"]!!.itemState.isUnScore)
        assertFalse(asked["ssunscore_onset_than_24h"]!!.itemState.isEnabled)

        // Comprehension 1 disables the anosognosia question and clears it together with
        // anosognosia_performed_, while onset known as 1 enables ssunscore_onset_than_24h.
        val notAsked = apply(FormIdConstant.FORM_ID_FAST_ED, items("qb_arm" to "2", "qd_speech_comprehension" to "1", "qg__anosognosia_anywhere_" to "1",
            "ssunscore_onset_datetime__known_" to "1", others = listOf("anosognosia_performed_", "ssunscore_onset_than_24h")))
        assertFalse(notAsked["qg__anosognosia_anywhere_"]!!.itemState.isEnabled)
        assertEquals("", notAsked["qg__anosognosia_anywhere_"]!!.data)
        assertEquals("", notAsked["anosognosia_performed_"]!!.data)
        assertTrue(notAsked["ssunscore_onset_than_24h"]!!.itemState.isEnabled)
    }

    @Test
    fun nihssAsksWhyALimbWasUntestedOnlyForNine() {
        // Only the arm scored 9 has its untested reason enabled; the right arm, scored 2, has it
        // disabled and its typed reason cleared.
        val map = apply(FormIdConstant.FORM_ID_NIHSS, items("motor_left_arm" to "9", "motor_right_arm" to "2", "right_arm_reason_untested" to "截肢",
            others = listOf("left_arm_reason_untested")))
        assertTrue(map["left_arm_reason_untested"]!!.itemState.isEnabled)
        assertFalse(map["right_arm_reason_untested"]!!.itemState.isEnabled)
        assertEquals("", map["right_arm_reason_untested"]!!.data)
    }

    @Test
    fun ndsGoesOnToTheNextConsciousnessCheckOnlyAfterMinusOne() {
        // An answer of -1 to two_questions enables two_commands, and -1 there enables the
        // irritation item.
        val next = apply(FormIdConstant.FORM_ID_NDS, items("two_questions" to "-1", "two_commands" to "-1",
            others = listOf("strong_local_irritation__limb_on_healthy_side_")))
        assertTrue(next["two_commands"]!!.itemState.isEnabled)
        assertTrue(next["strong_local_irritation__limb_on_healthy_side_"]!!.itemState.isEnabled)

        // With two_questions at 0 the later answers are cleared and the irritation item is
        // disabled, even though answers were set for them.
        val stop = apply(FormIdConstant.FORM_ID_NDS, items("two_questions" to "0", "two_commands" to "-1",
            "strong_local_irritation__limb_on_healthy_side_" to "2"))
        assertEquals("", stop["two_commands"]!!.data)
        assertFalse(stop["strong_local_irritation__limb_on_healthy_side_"]!!.itemState.isEnabled)
        assertEquals("", stop["strong_local_irritation__limb_on_healthy_side_"]!!.data)
    }

    @Test
    fun mocaScoresSerialSubtractionsByTheCountRight() {
        // The five subtraction items are named after the expected results; an answer of 1 marks a
        // step as right.
        val steps = listOf("93", "86", "79", "72", "65").map { "ssunscore_subtraction_$it" }
        // Pairs of right count and expected score: for 3, the first three steps are 1 and the last
        // two 0, and the hidden total item gets 2; likewise 4 gives 3, 1 gives 1 and 0 gives 0.
        for ((right, score) in listOf(0 to "0", 1 to "1", 3 to "2", 4 to "3")) {
            val map = apply(FormIdConstant.FORM_ID_MOCA, items(*steps.mapIndexed { i, s -> s to if (i < right) "1" else "0" }.toTypedArray(),
                others = listOf("sshide_q12_serial_subtractions")))
            assertEquals(score, map["sshide_q12_serial_subtractions"]!!.data)
        }
    }

    @Test
    fun idNumberNeedsADateAndTheCheckCharacter() {
        // The first two numbers differ only in their last character, the third has an impossible
        // day in its date digits, and null is refused rather than throwing.
        assertTrue(Zhengze.IDCardValidate("11010519491231002X"))
        assertFalse(Zhengze.IDCardValidate("110105194912310021"))
        assertFalse(Zhengze.IDCardValidate("110105194902300028"))
        assertFalse(Zhengze.IDCardValidate(null))
    }
}
