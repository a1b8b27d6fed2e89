/*
 * Derives the risk entries of the FXPG form from the other forms in a shared map: stroke risk
 * factors, a grade from 1 to 5, and a three-level risk assessment. execute hands the map, keyed by
 * form id strings, to setScore, which runs three steps in a fixed order. Each step looks up the
 * forms it needs and returns without writing anything if one is missing. The first step collects
 * factor codes from diagnoses, body measures, lab values, lifestyle and family items and passes
 * them to risk_factor_1 and fchr_presence_1 through CollectFormUtil.setItemData. The second reads
 * risk_factor_1's data to pick a grade for risk_assessment_1, and the third scores age and
 * diagnosis descriptions to set risk_assessment_2.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.constant.CollectFormIdConstant
import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.core.model.Options
import com.dormera.lib_scoring_tool.core.util.CheckBoxDataUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap

/**
 * All form lookups use fixed ids from CollectFormIdConstant, not the formId given to the
 * constructor.
 */
class HighRiskAssessFormRule(val formId: Int) : CollectFormCustomRule {

    companion object {
        private const val IDENTIFIER_PROBLEM_DIAGNOSIS_NAME_4 = "problem_diagnosis_name_4"
    }

    /**
     * Returns nothing. Its only effect is through the CollectFormUtil.setItemData calls made by
     * the three steps.
     */
    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        setScore(formsMap)
    }

    /**
     * 计算分数
     */
    private fun setScore(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // This call must stay first: executeApoplexyClassification reads the data of the same
        // risk_factor_1 item that this step has just passed its factor list to through
        // setItemData.
        executeApoplexyStorke(formsMap)
        executeApoplexyClassification(formsMap)
        // The risk assessment reads only diagnosis, description, age and birth-date items, none of
        // which the first two steps write. Its output goes to risk_assessment_2.
        executeApoplexyRiskAssess(formsMap)
    }

    /**
     * 脑卒中风险评估
     */
    private fun executeApoplexyRiskAssess(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // Needs the base info, JWS and FXPG forms. If any of them is absent, nothing is scored or
        // written.
        val foodFormModel = formsMap[CollectFormIdConstant.FORM_ID_HYPERGENIC_BASE_INFO.toString()] ?: return
        val yaslFormModel = formsMap[CollectFormIdConstant.FORM_ID_HYPERGENIC_JWS.toString()] ?: return
        val xogyfxFormModel = formsMap[CollectFormIdConstant.FORM_ID_HYPERGENIC_FXPG.toString()] ?: return
        // The as FormItemBean? casts keep a missing item as null. A missing description item then
        // yields null data, so its code gets no score.
        val foodAgeBean = foodFormModel.mFormItemMap["age"] as FormItemBean?
        val foodBirthDateBean = foodFormModel.mFormItemMap["birth_date"] as FormItemBean?
        val xogyfxRiskAssessmentBean = xogyfxFormModel.mFormItemMap["risk_assessment_2"] as FormItemBean?
        val yaslProblemDiagnosisName4Bean = yaslFormModel.mFormItemMap["problem_diagnosis_name_4"] as FormItemBean?
        val yaslDescription2Bean = yaslFormModel.mFormItemMap["description_2"] as FormItemBean?
        val yaslDescription3Bean = yaslFormModel.mFormItemMap["description_3"] as FormItemBean?
        val yaslDescription4Bean = yaslFormModel.mFormItemMap["description_4"] as FormItemBean?
        val yaslDescription5Bean = yaslFormModel.mFormItemMap["description_5"] as FormItemBean?
        val yaslDescription6Bean = yaslFormModel.mFormItemMap["description_6"] as FormItemBean?
        val yaslDescription7Bean = yaslFormModel.mFormItemMap["description_7"] as FormItemBean?
        val yaslDescription8Bean = yaslFormModel.mFormItemMap["description_8"] as FormItemBean?
        val yaslDescription9Bean = yaslFormModel.mFormItemMap["description_9"] as FormItemBean?
        val yaslDescription10Bean = yaslFormModel.mFormItemMap["description_10"] as FormItemBean?
        val yaslDescription11Bean = yaslFormModel.mFormItemMap["description_11"] as FormItemBean?
        val yaslDescription12Bean = yaslFormModel.mFormItemMap["description_12"] as FormItemBean?
        val yaslDescription13Bean = yaslFormModel.mFormItemMap["description_13"] as FormItemBean?
        val yaslDescription14Bean = yaslFormModel.mFormItemMap["description_14"] as FormItemBean?
        val yaslDescription15Bean = yaslFormModel.mFormItemMap["description_15"] as FormItemBean?
        val yaslDescription16Bean = yaslFormModel.mFormItemMap["description_16"] as FormItemBean?
        val yaslDescription17Bean = yaslFormModel.mFormItemMap["description_17"] as FormItemBean?
        val qtyS: List<Options>? = yaslProblemDiagnosisName4Bean?.designAttr?.options
        // Collects the value of every option defined on the diagnosis item, checked or not. The
        // loop below therefore scores a code from its description item alone, whatever the
        // checkbox state.
        val yaslProblemDiagnosisName = ArrayList<String>()
        qtyS?.forEach {
            yaslProblemDiagnosisName.add(it.value.toString())
        }
        // 问题诊断维度数据
        val yaslProblemDiagnosisNames =
            CheckBoxDataUtil.getResult(yaslProblemDiagnosisName4Bean?.data)
        // Maps a code, or the age item's identifier, to a score of 1, 2 or 3. Being a map, each
        // key counts once however often it is written, and a later write replaces an earlier one.
        val codeScores = HashMap<String, Int>()

        //  年龄
        if (!foodAgeBean?.dataLabel.isNullOrEmpty()) {
            // dataLabel is parsed with toInt, so a non-integer label throws NumberFormatException.
            // An age of 60 or over scores 3 and 19 to 59 scores 1; for example "45" gives 1 and
            // "60" gives 3. Ages 1 to 18 get no entry.
            if (foodAgeBean?.dataLabel!!.toInt() >= 60) {
                codeScores[foodAgeBean.designData?.identifier!!] = 3
            } else if (foodAgeBean.dataLabel?.toInt()!! > 18 && foodAgeBean.dataLabel?.toInt()!! < 60) {
                codeScores[foodAgeBean.designData?.identifier!!] = 1
            } else {
                // A label of exactly 0 falls back to the birth date: getAgeByFormDateTimes below 6
                // scores 2, exactly 6 scores 1, and anything above scores nothing. The two checks
                // exclude each other, so at most one writes. A null designData or identifier makes
                // the !! throw.
                if (foodAgeBean.dataLabel?.toInt() == 0) {
                    if (CollectFormUtil.getAgeByFormDateTimes(foodBirthDateBean?.data) < 6) {
                        codeScores[foodAgeBean.designData?.identifier!!] = 2
                    }
                }
                if (foodAgeBean.dataLabel?.toInt() == 0) {
                    if (CollectFormUtil.getAgeByFormDateTimes(foodBirthDateBean?.data) == 6) {
                        codeScores[foodAgeBean.designData?.identifier!!] = 1
                    }
                }
            }
        }

        // 按各诊断选项对应的描述项取值计分
        for (code in yaslProblemDiagnosisName) {
            // Each code reads its own description item, whose data must parse as an integer. Value
            // 1 gives that code's top score (3 or 2) and value 2 gives one less. Value 3 gives 1
            // only for 034, 037, 039, 046 and 051. Any other value or empty data leaves the code
            // unscored, and non-numeric data throws.
            when (code) {
                "002" -> {
                    // The description numbering does not follow the code order: 002 reads
                    // description_3 while 012 reads description_2.
                    val value = yaslDescription3Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    }
                }
                "012" -> {
                    val value = yaslDescription2Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    }
                }
                "017" -> {
                    val value = yaslDescription6Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    }
                }
                "021" -> {
                    val value = yaslDescription7Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    }
                }
                "023" -> {
                    val value = yaslDescription8Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    }
                }
                "025" -> {
                    // 025, 026, 036 and 044 top out at 2, so even their highest level only raises
                    // middleRiskSum, never highRiskSum.
                    val value = yaslDescription10Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 2
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 1
                    }
                }
                "026" -> {
                    val value = yaslDescription11Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 2
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 1
                    }
                }
                "034" -> {
                    // 034 has a third level: value 3 scores 1, which counts toward lowRiskSum.
                    val value = yaslDescription15Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    } else if (!value.isNullOrEmpty() && value.toInt() == 3) {
                        codeScores[code] = 1
                    }
                }
                "036" -> {
                    val value = yaslDescription17Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 2
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 1
                    }
                }
                "037" -> {
                    val value = yaslDescription12Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    } else if (!value.isNullOrEmpty() && value.toInt() == 3) {
                        codeScores[code] = 1
                    }
                }
                "039" -> {
                    val value = yaslDescription9Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    } else if (!value.isNullOrEmpty() && value.toInt() == 3) {
                        codeScores[code] = 1
                    }
                }
                "042" -> {
                    val value = yaslDescription4Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    }
                }
                "044" -> {
                    val value = yaslDescription14Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 2
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 1
                    }
                }
                "046" -> {
                    val value = yaslDescription13Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    } else if (!value.isNullOrEmpty() && value.toInt() == 3) {
                        codeScores[code] = 1
                    }
                }
                "051" -> {
                    val value = yaslDescription16Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    } else if (!value.isNullOrEmpty() && value.toInt() == 3) {
                        codeScores[code] = 1
                    }
                }
                "052" -> {
                    val value = yaslDescription5Bean?.data
                    if (!value.isNullOrEmpty() && value.toInt() == 1) {
                        codeScores[code] = 3
                    } else if (!value.isNullOrEmpty() && value.toInt() == 2) {
                        codeScores[code] = 2
                    }
                }
            }
        }
        // 已选中的诊断直接计分
        if (yaslProblemDiagnosisNames.size > 0) {
            // These codes score from the checked selection rather than a description. A checked
            // 006, 053, 030, 028, 050 or 032 scores 3, which alone makes the outcome high risk.
            if (yaslProblemDiagnosisNames.contains("006")) {
                codeScores["006"] = 3
            }
            if (yaslProblemDiagnosisNames.contains("053")) {
                codeScores["053"] = 3
            }
            if (yaslProblemDiagnosisNames.contains("030")) {
                codeScores["030"] = 3
            }
            if (yaslProblemDiagnosisNames.contains("028")) {
                codeScores["028"] = 3
            }
            if (yaslProblemDiagnosisNames.contains("050")) {
                codeScores["050"] = 3
            }
            if (yaslProblemDiagnosisNames.contains("032")) {
                codeScores["032"] = 3
            }
            //超重/肥胖
            if (yaslProblemDiagnosisNames.contains("033")) {
                // 033, 035 and 998 score 2, which is enough alone for a middle result when no
                // entry scores 3.
                codeScores["033"] = 2
            }
            if (yaslProblemDiagnosisNames.contains("035")) {
                codeScores["035"] = 2
            }
            if (yaslProblemDiagnosisNames.contains("998")) {
                codeScores["998"] = 2
            }

        }

        // 风险评估
        var lowRiskSum = 0
        var middleRiskSum = 0
        var highRiskSum = 0
        // Counts how many entries sit at each score level, not their sum.
        for (vs in codeScores.values) {
            when (vs) {
                1 -> lowRiskSum++
                2 -> middleRiskSum++
                3 -> highRiskSum++
            }
        }

        // 风险评估
        var fxpg = ""
        // 风险评估 1=高危
        // 2=中危
        // 3=低危
        if (highRiskSum >= 1) {
            // Any score of 3 gives "1". Otherwise any 2, or three or more 1s, gives "2"; otherwise
            // the result is "3". For example, the age entry at 1 plus 025 and 044 at 1 gives "2",
            // the age entry alone gives "3", and an empty map gives "3", so every path assigns
            // fxpg.
            fxpg = "1"
        } else if (highRiskSum == 0 && middleRiskSum >= 1 || highRiskSum == 0 && middleRiskSum == 0 && lowRiskSum >= 3) {
            fxpg = "2"
        } else if (highRiskSum == 0 && middleRiskSum == 0 && lowRiskSum < 3) {
            fxpg = "3"
        }

        // Written only when the FXPG form defines risk_assessment_2.
        if (xogyfxRiskAssessmentBean != null) {
            if (fxpg.isNotEmpty()) {
                CollectFormUtil.setItemData(
                    xogyfxRiskAssessmentBean, fxpg
                )
            }
        }
    }

    /**
     * 脑卒中分级
     */
    private fun executeApoplexyClassification(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // Grades from FXPG's risk_factor_1 alone. It returns early on empty data or an empty
        // parsed list, which leaves risk_assessment_1 untouched.
        val xogyfxFormModel = formsMap[CollectFormIdConstant.FORM_ID_HYPERGENIC_FXPG.toString()] ?: return
        val xogyfxRiskFactor1Bean = xogyfxFormModel.mFormItemMap["risk_factor_1"] as FormItemBean?
        val xogyfxRiskAssessmentBean = xogyfxFormModel.mFormItemMap["risk_assessment_1"] as FormItemBean?
        // 危险因素维度数据
        if (xogyfxRiskFactor1Bean?.data.isNullOrEmpty()) return
        val wxys = CheckBoxDataUtil.getResult(xogyfxRiskFactor1Bean?.data)
        if (wxys.size == 0) return
        // The checks below run in sequence, and a later match overwrites an earlier one. This
        // gives 002 (grade 1) priority over 006 (grade 2), then three or more factors (grade 3),
        // then the under-three grades 4 and 5.
        var color = ""

        // 危险因素数量不足3个
        if (wxys.size < 3) {
            // With fewer than three factors, having none of the five key codes gives 5, and having
            // any of 025, 026 or 070 gives 4. A lone 006 matches neither branch but is caught by
            // the 006 rule below. For example, [025, 033] gives 4 and [033] gives 5.
            if (!wxys.contains("002") && !wxys.contains("006") && !wxys.contains("025") && !wxys.contains(
                    "026"
                )
                && !wxys.contains("070")
            ) {
                // 不含002、006、025、026、070，选择5级
                color = "5"
            } else if (wxys.contains("025") || wxys.contains("026") || wxys.contains("070")) {
                // 含025、026或070，选择4级
                color = "4"
            }
        }

        // 危险因素3个以上，且不含002、006，选择3级
        if (wxys.size >= 3 && !wxys.contains("002") && !wxys.contains("006")) {
            // For example, [033, 501, 502] gives 3.
            color = "3"
        }

        // 含006且不含002，选择2级
        if (wxys.contains("006") && !wxys.contains("002")) {
            // For example, [006, 025] is first set to 4 and then overwritten with 2.
            color = "2"
        }

        // 含002，选择1级
        if (wxys.contains("002")) {
            // Any list holding 002 ends at 1, whatever its size or other codes.
            color = "1"
        }


        // Every path that reaches here has set color, so the isNotEmpty check passes whenever
        // risk_assessment_1 exists.
        if (xogyfxRiskAssessmentBean != null) {
            if (color.isNotEmpty()) {
                CollectFormUtil.setItemData(
                    xogyfxRiskAssessmentBean, color
                )
            }
        }
    }



    /**
     * 卒中危险因素
     */
    private fun executeApoplexyStorke(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // Needs six forms. If any is missing, neither fchr_presence_1 nor risk_factor_1 is
        // written, and the classification step then works from whatever risk_factor_1 already
        // held.
        val xogyfxFormModel = formsMap[CollectFormIdConstant.FORM_ID_HYPERGENIC_FXPG.toString()] ?: return
        val yaslFormModel = formsMap[CollectFormIdConstant.FORM_ID_HYPERGENIC_JWS.toString()] ?: return
        val tgjscFormModel = formsMap[CollectFormIdConstant.FORM_ID_HYPERGENIC_TGJSC.toString()] ?: return
        val shfsFormModel = formsMap[CollectFormIdConstant.FORM_ID_HYPERGENIC_SHFS.toString()] ?: return
        val jzsFormModel = formsMap[CollectFormIdConstant.FORM_ID_HYPERGENIC_JZS.toString()] ?: return
        val sysjcFormModel = formsMap[CollectFormIdConstant.FORM_ID_HYPERGENIC_SYSJC.toString()] ?: return

        val xogyfxFchrPresence1Bean = xogyfxFormModel.mFormItemMap["fchr_presence_1"] as FormItemBean?
        val xogyfxRiskFactor1Bean = xogyfxFormModel.mFormItemMap["risk_factor_1"] as FormItemBean?
        val yaslProblemDiagnosisName4Bean = yaslFormModel.mFormItemMap["problem_diagnosis_name_4"] as FormItemBean?
        val tgjscSystolicBean = tgjscFormModel.mFormItemMap["systolic"] as FormItemBean?
        val tgjscSystolic1Bean = tgjscFormModel.mFormItemMap["systolic_1"] as FormItemBean?
        val tgjscDiastolicBean = tgjscFormModel.mFormItemMap["diastolic"] as FormItemBean?
        val tgjscDiastolic1Bean = tgjscFormModel.mFormItemMap["diastolic_1"] as FormItemBean?
        val sysjcAnalyteResult3Bean = sysjcFormModel.mFormItemMap["analyte_result_3"] as FormItemBean?
        val sysjcAnalyteResult5Bean = sysjcFormModel.mFormItemMap["analyte_result_5"] as FormItemBean?
        val sysjcAnalyteResultBean = sysjcFormModel.mFormItemMap["analyte_result"] as FormItemBean?
        val sysjcAnalyteResult6Bean = sysjcFormModel.mFormItemMap["analyte_result_6"] as FormItemBean?
        val sysjcAnalyteResult1Bean = sysjcFormModel.mFormItemMap["analyte_result_1"] as FormItemBean?
        val tgjscFccoBodyMassIndexBean = tgjscFormModel.mFormItemMap["fcco_body_mass_index"] as FormItemBean?
        val shfsOverallStatusBean = shfsFormModel.mFormItemMap["overall_status"] as FormItemBean?
        val shfsPhysicalActivityLevelPalStatusBean =
            shfsFormModel.mFormItemMap["physical_activity_level__pal__status"] as FormItemBean?
        val jzsFchrPresentBean = jzsFormModel.mFormItemMap["fchr_present_"] as FormItemBean?

        // 问题诊断维度数据
        val yaslProblemDiagnosisNames =
            CheckBoxDataUtil.getResult(yaslProblemDiagnosisName4Bean?.data)
        // 卒中危险因素
        val strokeRiskFactors = ArrayList<String>()
        // Only 002, 006, 011 and 019 carry over. 011 and 019 both map to 070, which is added
        // only once.
        for (code in yaslProblemDiagnosisNames) {
            // Walks the codes in the order getResult returns them, so the factor list starts with
            // these diagnosis codes.
            when (code) {
                "002" -> strokeRiskFactors.add("002")
                "006" -> strokeRiskFactors.add("006")
                // 011、019 均记为070
                "011", "019" -> if (!strokeRiskFactors.contains("070")) strokeRiskFactors.add("070")
            }
        }

        // BMI≥28kg/m2
        if (!tgjscFccoBodyMassIndexBean?.dataLabel.isNullOrEmpty() && compare(
                tgjscFccoBodyMassIndexBean?.dataLabel.toString(), "28"
            ) != -1
        ) {
            // Reached when the BMI label is 28 or more, because compare returns -1 only for
            // smaller values. The emptiness test before it keeps compare from parsing the text
            // "null", which BigDecimal would reject.
            strokeRiskFactors.add("033")
        }

        // A checked 025 diagnosis adds 025 directly. Otherwise the nested checks add it once if
        // systolic or systolic_1 is at least 140, or diastolic or diastolic_1 is at least 90; an
        // empty value counts as below. For example, systolic "135", an empty systolic_1 and
        // diastolic "92" add 025 at the diastolic branch.
        if (!yaslProblemDiagnosisNames.contains("025")) {
            // 高血压：任一血压值达到阈值即记入
            if (tgjscSystolicBean?.dataLabel.isNullOrEmpty() || compare(
                    tgjscSystolicBean?.dataLabel.toString(), "140"
                ) == -1
            ) {
                if (tgjscSystolic1Bean?.dataLabel.isNullOrEmpty() || compare(
                        tgjscSystolic1Bean?.dataLabel.toString(), "140"
                    ) == -1
                ) {
                    if (tgjscDiastolicBean?.dataLabel.isNullOrEmpty() || compare(
                            tgjscDiastolicBean?.dataLabel.toString(), "90"
                        ) == -1
                    ) {
                        if (!tgjscDiastolic1Bean?.dataLabel.isNullOrEmpty() && compare(
                                tgjscDiastolic1Bean?.dataLabel.toString(), "90"
                            ) != -1
                        ) {
                            strokeRiskFactors.add("025")
                        }
                    } else {
                        strokeRiskFactors.add("025")
                    }
                } else {
                    strokeRiskFactors.add("025")
                }
            } else {
                strokeRiskFactors.add("025")
            }
        } else {
            strokeRiskFactors.add("025")
        }


        // Follows the same pattern: a checked 026, analyte_result_3 of at least 7, or
        // analyte_result_5 of at least 11 adds 026 once. For example, analyte_result_3 "6.8" with
        // analyte_result_5 "11.0" adds it, since compare ignores scale.
        if (!yaslProblemDiagnosisNames.contains("026")) {
            // 糖尿病：任一检验值达到阈值即记入
            if (sysjcAnalyteResult3Bean?.dataLabel.isNullOrEmpty() || compare(
                    sysjcAnalyteResult3Bean?.dataLabel.toString(), "7"
                ) == -1
            ) {
                if (!sysjcAnalyteResult5Bean?.dataLabel.isNullOrEmpty() && compare(
                        sysjcAnalyteResult5Bean?.dataLabel.toString(), "11"
                    ) != -1
                ) {
                    strokeRiskFactors.add("026")
                }
            } else {
                strokeRiskFactors.add("026")
            }
        } else {
            strokeRiskFactors.add("026")
        }

        // Adds 032 once for a checked 032, analyte_result of at least 6.22, analyte_result_6 of at
        // least 2.26, or analyte_result_1 below 1.04. That last test is the only lower bound, and
        // an empty analyte_result_1 does not count. For example, analyte_result_1 "0.98" alone
        // adds 032.
        if (!yaslProblemDiagnosisNames.contains("032")) {
            // 前两项达到阈值或最后一项低于阈值即记入
            if (sysjcAnalyteResultBean?.dataLabel.isNullOrEmpty() || compare(
                    sysjcAnalyteResultBean?.dataLabel.toString(), "6.22"
                ) == -1
            ) {
                if (sysjcAnalyteResult6Bean?.dataLabel.isNullOrEmpty() || compare(
                        sysjcAnalyteResult6Bean?.dataLabel.toString(), "2.26"
                    ) == -1
                ) {
                    if (!sysjcAnalyteResult1Bean?.dataLabel.isNullOrEmpty() && compare(
                            sysjcAnalyteResult1Bean?.dataLabel.toString(), "1.04"
                        ) == -1
                    ) {
                        strokeRiskFactors.add("032")
                    }
                } else {
                    strokeRiskFactors.add("032")
                }
            } else {
                strokeRiskFactors.add("032")
            }
        } else {
            strokeRiskFactors.add("032")
        }


        // These items compare raw data, not dataLabel: overall_status "1" adds 501, the physical
        // activity item "2" adds 502, and the family item fchr_present_ "1" adds 601. The equality
        // test already excludes null and empty data.
        if (!shfsOverallStatusBean?.data.isNullOrEmpty() && shfsOverallStatusBean?.data == "1") {
            strokeRiskFactors.add("501")
        }
        if (!shfsPhysicalActivityLevelPalStatusBean?.data.isNullOrEmpty() && shfsPhysicalActivityLevelPalStatusBean?.data == "2") {
            strokeRiskFactors.add("502")
        }
        if (!jzsFchrPresentBean?.data.isNullOrEmpty() && jzsFchrPresentBean?.data == "1") {
            strokeRiskFactors.add("601")
        }

        // 脑卒中危险因素
        if (xogyfxFchrPresence1Bean != null) {
            // fchr_presence_1 gets "1" when at least one factor was found and "2" for an empty
            // list.
            if (strokeRiskFactors.size > 0) {
                CollectFormUtil.setItemData(
                    xogyfxFchrPresence1Bean, "1"
                )
            } else {
                CollectFormUtil.setItemData(
                    xogyfxFchrPresence1Bean, "2"
                )
            }
        }
        if (xogyfxRiskFactor1Bean != null) {
            // Passes the whole list in the order built above: diagnosis codes, then 033, 025, 026,
            // 032, 501, 502 and 601. The classification step then parses it back from
            // risk_factor_1.
            CollectFormUtil.setItemData(xogyfxRiskFactor1Bean, strokeRiskFactors)
        }
    }

    /**
     * data大于num返回1，等于返回0，小于返回-1
     */
    private fun compare(data: String, num: String): Int {
        // Both strings are parsed as BigDecimal, so the comparison is exact and ignores scale
        // ("28.0" equals "28"). A non-numeric or blank string throws NumberFormatException. numBD
        // holds data and zkBD holds num.
        val numBD = BigDecimal(data)
        val zkBD = BigDecimal(num)
        // BigDecimal.compareTo returns exactly -1, 0 or 1, which the callers rely on when testing
        // == -1 and != -1.
        return numBD.compareTo(zkBD)
    }
}
