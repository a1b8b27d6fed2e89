/*
 * Fills two time fields on the form named by formId, fcco_messure_value and fcco_messure_value_1,
 * from times read off the CollectFormIdConstant.FORM_RY_ID form and this form's ICH_op_time.
 * execute hands the whole formsMap to setScore, which looks up both forms, picks a start time for
 * each field, gets each value from TimeFormatUtils.getDisTimeHours and writes it through
 * CollectFormUtil.setItemData. A start time that is empty gives "不详" instead. If either form is
 * missing or the operation time is empty, setScore returns before writing, so both fields keep
 * whatever they held.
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
class NCXDatetimeFormRule (val formId: Int): CollectFormCustomRule{

    /**
     * formsMap is keyed by the form id as a string, which is why both lookups below call
     * toString() on an Int id.
     */
    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        setScore(formsMap)
    }

    /**
     * 自动计算（小时），手术时间已填写时：
     * 1.发病时间至手术时间
     * 2.患者此次因卒中住院时：发病时间至手术时间；否则：入院时间至手术时间
     * 缺少起始时间时为“不详”
     */
    private fun setScore(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // The FORM_RY_ID form supplies the stroke answer, the onset time and the admission time.
        // Without it nothing is computed.
        val f11ItemsModelMap = formsMap[CollectFormIdConstant.FORM_RY_ID.toString()] ?: return
        val fchrItemModel = f11ItemsModelMap.mFormItemMap[IDENTIFIER_FCHR_HOSPITALIZED_FOR_STROKE]
        val onsetItemModel = f11ItemsModelMap.mFormItemMap[IDENTIFIER_DATE_TIME_OF_ONSET_1]
        val icuItemModel = f11ItemsModelMap.mFormItemMap[IDENTIFIER_ICH_ADMISSION_DATE]
        val formItemsModelMap = formsMap[formId.toString()] ?: return
        val opTimeItemModel = formItemsModelMap.mFormItemMap[IDENTIFIER_ICH_OP_TIME]
        // These two target items may be absent from the form; a null target is simply skipped at
        // the write step.
        val operOnsetItemModel = formItemsModelMap.mFormItemMap["fcco_messure_value"]
        val toHosItemModel = formItemsModelMap.mFormItemMap["fcco_messure_value_1"]
        var onsetTime: String? = null
        var resultTime1: String? = null
        // The operation time is the end point of both intervals. If it is empty, neither output is
        // touched, so any old values stay in place.
        if (opTimeItemModel?.dataLabel.isNullOrEmpty()) return
        if (onsetItemModel?.dataLabel.isNullOrEmpty()) {
            onsetTime = "不详"
        } else {
            onsetTime = TimeFormatUtils.getDisTimeHours(
                onsetItemModel?.dataLabel,
                opTimeItemModel?.dataLabel
            ).toString()
        }
        // Only data exactly equal to "1" selects the onset time. Null, empty or any other value
        // falls back to ICH_admission_date. For example, data "2" gives the admission-to-operation
        // interval, or "不详" if the admission label is empty.
        if (fchrItemModel?.data.isNullOrEmpty() || !fchrItemModel?.data.equals("1")) {
            if (icuItemModel?.dataLabel.isNullOrEmpty()) {
                resultTime1 = "不详"
            } else {
                resultTime1 = TimeFormatUtils.getDisTimeHours(
                    icuItemModel?.dataLabel,
                    opTimeItemModel?.dataLabel
                ).toString()
            }
        } else {
            if (onsetItemModel?.dataLabel.isNullOrEmpty()) {
                resultTime1 = "不详"
            } else {
                resultTime1 = TimeFormatUtils.getDisTimeHours(
                    onsetItemModel?.dataLabel,
                    opTimeItemModel?.dataLabel
                ).toString()
            }
        }
        // Every branch above assigns both results, so they are non-null here. The emptiness checks
        // only skip an empty result string.
        if (operOnsetItemModel != null&&onsetTime.isNotEmpty()) {
            CollectFormUtil.setItemData(
                operOnsetItemModel,
                onsetTime
            )
        }
        if (toHosItemModel != null&&resultTime1.isNotEmpty()) {
            CollectFormUtil.setItemData(
                toHosItemModel,
                resultTime1
            )
        }
    }

    /**
     * Item keys looked up in mFormItemMap. The first three are read from the FORM_RY_ID form and
     * ICH_op_time from this rule's own form.
     */
    companion object{
        /**
         * date_time_of_onset_1	发病时间
         */
        private const val IDENTIFIER_DATE_TIME_OF_ONSET_1 = "date_time_of_onset_1"
        /**
         * fchr_hospitalized_for_stroke	患者此次是否因卒中住院
         */
        private const val IDENTIFIER_FCHR_HOSPITALIZED_FOR_STROKE = "fchr_hospitalized_for_stroke"
        /**
         * ICH_admission_date	入院时间 （Time of admission）
         */
        private const val IDENTIFIER_ICH_ADMISSION_DATE = "ICH_admission_date"
        /**
         * ICH_op_time	手术时间
         */
        private const val IDENTIFIER_ICH_OP_TIME = "ICH_op_time"
    }
}
