/*
 * Works out the serial-subtraction score from the five per-step answer items in the shared item
 * map. Each step whose data is "1" counts as correct. The count is turned into a 0–3 score, and
 * that score is written as a string into the hidden q12 item.
 */
package com.dormera.lib_scoring_tool.core.form.rule

import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

class MoCAFormDesignRule : FormDesignRule {

    override fun setEnabled(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {

        checkSshideQ12SerialSubtractions(scoreQuestionItemMap)
    }

    private fun checkSshideQ12SerialSubtractions(scoreQuestionItemMap: ConcurrentHashMap<String, FormItemBean>) {
        val primaryData = ArrayList<String>()

        //首先检查93是不是答对
        var num1: String
        // A missing item, or any data other than "1", counts as not correct, so absent keys only
        // lower the count.
        var correctCount = if (scoreQuestionItemMap["ssunscore_subtraction_93"]?.data == "1") 1 else 0
        //检查86是不是答对
        if (scoreQuestionItemMap["ssunscore_subtraction_86"]?.data == "1") {
            correctCount++
            //答对了
        }
        //检查79是不是答对
        if (scoreQuestionItemMap["ssunscore_subtraction_79"]?.data == "1") {
            correctCount++
            //答对了
        }
        //检查72是不是答对
        if (scoreQuestionItemMap["ssunscore_subtraction_72"]?.data == "1") {
            correctCount++
            //答对了
        }
        //检查65是不是答对
        if (scoreQuestionItemMap["ssunscore_subtraction_65"]?.data == "1") {
            correctCount++
            //答对了
        }
        // 答对个数换算为得分：0→0，1→1，2-3→2，4-5→3
        num1 = when (correctCount) {
            0 -> "0"
            1 -> "1"
            2 -> "2"
            3 -> "2"
            4 -> "3"
            5 -> "3"
            else -> ""
        }
        // If the hidden item is not in the map, nothing is written and the score is dropped.
        scoreQuestionItemMap["sshide_q12_serial_subtractions"]?.setData(num1)
    }
}
