/*
 * Fills the sex and birth date items of the form named by formId from the data of its id_number
 * item. It uses FCIdCardUtil once the number passes Zhengze.IDCardValidate. Only items not yet
 * marked complete are written, so values already entered are kept.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_form_collect.util.FCIdCardUtil
import com.dormera.lib_scoring_tool.util.Zhengze
import java.util.concurrent.ConcurrentHashMap

/**
 * 根据身份证号，解析性别和出生日期
 * */
class IdNumberParseFormRule(val formId: Int):CollectFormCustomRule {
    companion object {
        private const val IDENTIFIER_ID_CARD_NUMBER = "id_number"
        private const val IDENTIFIER_SEX = "fchr_sex"
        private const val IDENTIFIER_BIRTH_DATE = "birth_date"
    }
    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        setDataByIdCardNum(formsMap)
    }
    private fun setDataByIdCardNum(formsMap: ConcurrentHashMap<String, FormSynthesisModel>){
        val mFormModel = formsMap["$formId"] ?: return
        val mIdCardNum = mFormModel.mFormItemMap[IDENTIFIER_ID_CARD_NUMBER] ?: return

        // When both targets are already complete there is nothing to fill, so validation is
        // skipped. If either item is absent, the check falls through.
        if(mFormModel.mFormItemMap[IDENTIFIER_SEX]?.isComplete==true&&
            mFormModel.mFormItemMap[IDENTIFIER_BIRTH_DATE]?.isComplete==true)
            return

        val iDCardNumber = mIdCardNum.data

        // An invalid number leaves both items unchanged.
        if(!Zhengze.IDCardValidate(iDCardNumber))
            return

        val mFchrSex = mFormModel.mFormItemMap[IDENTIFIER_SEX]
        if(mFchrSex!=null&&!mFchrSex.isComplete)
            CollectFormUtil.setItemData(mFchrSex, FCIdCardUtil.getSex(iDCardNumber))

        val mBirthDate = mFormModel.mFormItemMap[IDENTIFIER_BIRTH_DATE]
        if(mBirthDate!=null&&!mBirthDate.isComplete)
            CollectFormUtil.setItemData(mBirthDate, FCIdCardUtil.getBirthDate(iDCardNumber))

    }
}
