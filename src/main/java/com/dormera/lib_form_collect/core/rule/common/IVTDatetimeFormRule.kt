/*
 * Computes two intervals in hours, each ending at the IVT medication time, and writes them as text
 * into fcco_ont and fcco_dnt of the form named by formId. Onset time, admission time and the
 * stroke-admission flag come from the form looked up by CollectFormIdConstant.FORM_RY_ID. The IVT
 * time and both targets live in formId's form. All times are read from dataLabel rather than data
 * and passed to TimeFormatUtils.getDisTimeHours as start and end.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.constant.CollectFormIdConstant
import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.util.TimeFormatUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * IVT 用药时间策略
 * 根据发病时间、入院时间与 IVT_datetime 计算 fcco_ont、fcco_dnt
 * ALS入院日期-ALS_admission_date
 * ALS今日发病日期时间-date_time_of_onset
 * */
class IVTDatetimeFormRule(val formId:Int):CollectFormCustomRule {
    companion object {
        private const val IDENTIFIER_IVT_DATETIME = "IVT_datetime"      // IVT 用药时间
        private const val IDENTIFIER_FCHR_HOSPITALIZED_FOR_STROKE = "fchr_hospitalized_for_stroke"      // 本次入院是否因卒中
        private const val IDENTIFIER_ALS_ADMISSION_DATE = "ALS_admission_date"      // 本次入院时间
        private const val IDENTIFIER_DATE_TIME_OF_ONSET = "date_time_of_onset"      // 发病时间
    }
    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        setScore(formsMap)
    }
    private fun setScore(formsMap: ConcurrentHashMap<String, FormSynthesisModel>){
        val mFormRY = formsMap[CollectFormIdConstant.FORM_RY_ID.toString()] ?: return
        val mFchr_hospitalized_for_stroke = mFormRY.mFormItemMap[IDENTIFIER_FCHR_HOSPITALIZED_FOR_STROKE]
        val mAls_admission_date = mFormRY.mFormItemMap[IDENTIFIER_ALS_ADMISSION_DATE]
        val mDate_time_of_onset = mFormRY.mFormItemMap[IDENTIFIER_DATE_TIME_OF_ONSET]

        val mFormModel = formsMap["$formId"] ?: return
        val mIVT_datetime = mFormModel.mFormItemMap[IDENTIFIER_IVT_DATETIME]
        val mTime_onset_ont = mFormModel.mFormItemMap["fcco_ont"]
        val mTime_onset_dnt = mFormModel.mFormItemMap["fcco_dnt"]


        // Without an IVT time neither interval can be computed, so both targets keep their earlier
        // values.
        if(mIVT_datetime?.dataLabel.isNullOrEmpty())
            return

        // Both results start as this text and keep it when their start time is empty, so the
        // target is still written.
        var iTime_onset_dnt = "不详"
        var iTime_onset_ont = "不详"

        if (!mDate_time_of_onset?.dataLabel.isNullOrEmpty()){
            iTime_onset_ont = "${ TimeFormatUtils.getDisTimeHours(mDate_time_of_onset?.dataLabel, mIVT_datetime?.dataLabel)}"
        }
        // fcco_ont always starts at onset. fcco_dnt starts at onset only when the stroke flag's
        // data is "1", and otherwise at the admission date.
        if(mFchr_hospitalized_for_stroke?.data=="1"){
            if (!mDate_time_of_onset?.dataLabel.isNullOrEmpty()){
                iTime_onset_dnt = "${TimeFormatUtils.getDisTimeHours(mDate_time_of_onset?.dataLabel, mIVT_datetime?.dataLabel)}"
            }
        }else{
            if (!mAls_admission_date?.dataLabel.isNullOrEmpty()){
                iTime_onset_dnt = "${TimeFormatUtils.getDisTimeHours(mAls_admission_date?.dataLabel, mIVT_datetime?.dataLabel)}"
            }
        }
        if(mTime_onset_ont!=null&&iTime_onset_ont.isNotEmpty())
            CollectFormUtil.setItemData(mTime_onset_ont,iTime_onset_ont)
        if(mTime_onset_dnt!=null&&iTime_onset_dnt.isNotEmpty())
            CollectFormUtil.setItemData(mTime_onset_dnt,iTime_onset_dnt)
    }
}
