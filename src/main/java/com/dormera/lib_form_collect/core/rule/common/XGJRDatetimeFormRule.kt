/*
 * Fills three hour intervals on the form named by formId: fcco_opt, fcco_dpt and fcco_drt. The
 * inputs are the stroke answer, the onset time and ALS_admission_date from the FORM_RY_ID form, an
 * onset time from the FORM_ID_STROKE_XGNJR form, and the puncture and revascularisation times from
 * this form. setScore first sets default values from the stroke answer. It then lets a filled
 * XGNJR onset time replace them, and finally writes each result whose target item exists. It
 * returns without writing if any of the three forms is missing or the puncture data is empty.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.constant.CollectFormIdConstant
import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.util.TimeFormatUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * @func 表单规则
 *
 * @see FormSynthesisModel 包含表单的条目数据，状态等信息
 */
class XGJRDatetimeFormRule (val formId: Int): CollectFormCustomRule{

    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        setScore(formsMap)
    }

    /**
     * 自动计算（小时），股动脉穿刺时间已填写时：
     * 1.OPT时间：发病时间至股动脉穿刺时间
     * 2.DPT时间：患者此次因卒中住院时，发病时间至股动脉穿刺时间；否则入院时间至股动脉穿刺时间
     * 3.DRT时间：患者此次因卒中住院时，发病时间至再通时间；否则入院时间至再通时间
     * 血管内介入表单的发病时间已填写时，三项均以该发病时间为起点
     * 缺少时间时为“不详”
     */
    private fun setScore(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        val f11ItemsModelMap = formsMap[CollectFormIdConstant.FORM_RY_ID.toString()] ?: return
        // Both source forms must be present, or none of the three fields is touched.
        val f104ItemsModelMap = formsMap[CollectFormIdConstant.FORM_ID_STROKE_XGNJR.toString()] ?: return
        val fchrItemModel = f11ItemsModelMap.mFormItemMap[IDENTIFIER_FCHR_HOSPITALIZED_FOR_STROKE]
        // This XGNJR onset time takes precedence over the FORM_RY_ID onset time when it is filled;
        // see the override below.
        val fclbItemModel = f104ItemsModelMap.mFormItemMap[IDENTIFIER_FCLB_EPISODE_ONSET]
        val alsItemModel = f11ItemsModelMap.mFormItemMap[IDENTIFIER_ALS_ADMISSION_DATE]
        val onsetItemModel = f11ItemsModelMap.mFormItemMap[IDENTIFIER_DATE_TIME_OF_ONSET]
        val formItemsModelMap = formsMap[formId.toString()] ?: return
        val punctureModel = formItemsModelMap.mFormItemMap[IDENTIFIER_IVT_DATETIME]
        val drtPunctureModel = formItemsModelMap.mFormItemMap[IDENTIFIER_FCLB_REVASCULARIZATION_TIME]
        // A target item that is absent is skipped at the write step.
        val fcco_optModel = formItemsModelMap.mFormItemMap["fcco_opt"]
        val fcco_dptModel = formItemsModelMap.mFormItemMap["fcco_dpt"]
        val fcco_drtModel = formItemsModelMap.mFormItemMap["fcco_drt"]
        var resultOtp: String? = null
        var resultTime1: String? = null
        var resultTime2: String? = null
        // The gate checks the puncture item's data, while the intervals below use its dataLabel.
        if (punctureModel?.data.isNullOrEmpty()) return
        // At this stage OPT always starts from the FORM_RY_ID onset time, whatever the stroke
        // answer.
        if (onsetItemModel?.dataLabel.isNullOrEmpty()) {
            resultOtp = "不详"
        } else {
            resultOtp = TimeFormatUtils.getDisTimeHours(
                onsetItemModel?.dataLabel,
                punctureModel?.dataLabel
            ).toString()
        }
        // As elsewhere, only data exactly "1" chooses onset-based DPT and DRT. Null, empty or any
        // other value chooses ALS_admission_date.
        if (fchrItemModel?.data.isNullOrEmpty() || !fchrItemModel?.data.equals("1")) {
            if (alsItemModel?.dataLabel.isNullOrEmpty()) {
                resultTime1 = "不详"
            } else {
                resultTime1 = TimeFormatUtils.getDisTimeHours(
                    alsItemModel?.dataLabel,
                    punctureModel?.dataLabel
                ).toString()
            }
            // The admission-based DRT needs both the admission time and the revascularisation
            // time. Either one empty gives "不详".
            if (drtPunctureModel?.dataLabel.isNullOrEmpty() || alsItemModel?.dataLabel.isNullOrEmpty()) {
                resultTime2 = "不详"
            } else {
                resultTime2 = TimeFormatUtils.getDisTimeHours(
                    alsItemModel?.dataLabel,
                    drtPunctureModel?.dataLabel
                ).toString()

            }
        } else {
            if (onsetItemModel?.dataLabel.isNullOrEmpty()) {
                resultTime1 = "不详"
            } else {
                resultTime1 = TimeFormatUtils.getDisTimeHours(
                    onsetItemModel?.dataLabel,
                    punctureModel?.dataLabel
                ).toString()

            }
            // DRT here needs both the onset and revascularisation times. Either one empty gives "不详".
            if (drtPunctureModel?.dataLabel.isNullOrEmpty() || onsetItemModel?.dataLabel.isNullOrEmpty()) {
                resultTime2 = "不详"
            } else {
                resultTime2 = TimeFormatUtils.getDisTimeHours(
                    onsetItemModel?.dataLabel,
                    drtPunctureModel?.dataLabel
                ).toString()
            }
        }
        // This runs after the branches, so an onset time on the endovascular form replaces OPT and
        // DPT, including any "不详", whatever the stroke answer, and DRT when the revascularisation
        // time is filled. OPT and DPT then hold the same value.
        if (!fclbItemModel?.dataLabel.isNullOrEmpty()) {
            // For example, if the stroke answer is not "1" and ALS_admission_date is empty, DPT is
            // "不详" after the branch. A filled XGNJR onset time then replaces it with the interval
            // from that onset time to the puncture time.
            resultOtp = TimeFormatUtils.getDisTimeHours(
                fclbItemModel?.dataLabel,
                punctureModel?.dataLabel
            ).toString()

            resultTime1 = TimeFormatUtils.getDisTimeHours(
                fclbItemModel?.dataLabel,
                punctureModel?.dataLabel
            ).toString()

            // When the revascularisation time is empty, DRT keeps its branch value, which both
            // branches set to "不详" in that case.
            if (!drtPunctureModel?.dataLabel.isNullOrEmpty()) {
                resultTime2 = TimeFormatUtils.getDisTimeHours(
                    fclbItemModel?.dataLabel,
                    drtPunctureModel?.dataLabel
                ).toString()
            }

        }
        // Every path above assigns all three results, so they are non-null here. The checks only
        // skip an empty string.
        if (fcco_optModel != null&&resultOtp.isNotEmpty()) {
            CollectFormUtil.setItemData(
                fcco_optModel,
                resultOtp
            )
        }
        if (fcco_dptModel != null&&resultTime1.isNotEmpty()) {
            CollectFormUtil.setItemData(
                fcco_dptModel,
                resultTime1
            )
        }
        if (fcco_drtModel != null&&resultTime2.isNotEmpty()) {
            CollectFormUtil.setItemData(
                fcco_drtModel,
                resultTime2
            )
        }
    }

    /**
     * Item keys: fclb_episode_onset is read from the XGNJR form, the next three from the
     * FORM_RY_ID form, and the last two from this rule's own form.
     */
    companion object{
        /**
         * fclb_episode_onset	发病时间
         */
        private const val IDENTIFIER_FCLB_EPISODE_ONSET = "fclb_episode_onset"
        /**
         * fchr_hospitalized_for_stroke	患者此次是否因卒中住院
         */
        private const val IDENTIFIER_FCHR_HOSPITALIZED_FOR_STROKE = "fchr_hospitalized_for_stroke"
        /**
         * ALS_admission_date	入院时间
         */
        private const val IDENTIFIER_ALS_ADMISSION_DATE = "ALS_admission_date"
        /**
         * date_time_of_onset	发病时间
         */
        private const val IDENTIFIER_DATE_TIME_OF_ONSET = "date_time_of_onset"
        /**
         * puncture_time	股动脉穿刺时间
         */
        private const val IDENTIFIER_IVT_DATETIME = "puncture_time"
        /**
         * fclb_revascularization_time	再通时间
         */
        private const val IDENTIFIER_FCLB_REVASCULARIZATION_TIME = "fclb_revascularization_time"
    }
}
