/*
 * Applies the ACS base-info form rules in one pass. A valid ID number fills in sex and birth date,
 * age is then worked out from birth date, and the hospital number and admission time fields are
 * made read-only. execute runs these steps in a fixed order, so a birth date just filled from the
 * ID number is used for age in the same pass. Each step looks up the form by the string form of
 * formId and does nothing when the form or the field is absent.
 */
package com.dormera.lib_form_collect.core.rule

import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_form_collect.util.FCIdCardUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.Zhengze
import java.util.concurrent.ConcurrentHashMap

/**
 * formId is used both as the lookup key into formsMap and as the value the factory passes in.
 */
class DossierACSBaseInfoFormRule(val formId: Int) : CollectFormCustomRule {

    companion object {
        private const val IDENTIFIER_ID_CARD_NUMBER = "id_number" // 身份证号

        private const val IDENTIFIER_SEX = "fchr_sex" // 性别
        private const val IDENTIFIER_AGE = "age" // 年龄
        private const val IDENTIFIER_BIRTH_DATE = "birth_date" // 出生日期

        private const val IDENTIFIER_IN_HOSPITAL_NUMBER = "episode_id" // 院内号
        private const val IDENTIFIER_IN_HOSPITAL_TIME = "hospitalized_date" // 入院时间
    }

    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        setDataByIdCardNum(formsMap)

        setAge(formsMap)

        setInHospitalNumberReadOnly(formsMap)

        setInHospitalTimeReadOnly(formsMap)
    }

    /**
     * 身份证号合法时，根据身份证号自动获取性别和出生年月
     */
    private fun setDataByIdCardNum(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        formsMap[formId.toString()]?.let {
            (it.mFormItemMap[IDENTIFIER_ID_CARD_NUMBER] as FormItemBean?)?.let v@{ index ->
                if (!index.itemState.isEnabled) return@v
                // When both target fields are already complete there is nothing to fill, so the ID
                // number is not even validated.
                if ((it.mFormItemMap[IDENTIFIER_SEX] as FormItemBean?)?.isComplete == true &&
                        (it.mFormItemMap[IDENTIFIER_BIRTH_DATE] as FormItemBean?)?.isComplete == true) return@v
                val data = index.getData()
                // Nothing is written unless the ID number passes Zhengze.IDCardValidate.
                if (!Zhengze.IDCardValidate(data)) return@v
                (it.mFormItemMap[IDENTIFIER_SEX] as FormItemBean?)?.let { setSex ->
                    if (!setSex.isComplete) {
                        CollectFormUtil.setItemData(setSex, FCIdCardUtil.getSex(data))
                    }
                }

                (it.mFormItemMap[IDENTIFIER_BIRTH_DATE] as FormItemBean?)?.let { setBirthDate ->
                    if (!setBirthDate.isComplete) {
                        CollectFormUtil.setItemData(setBirthDate, FCIdCardUtil.getBirthDate(data))
                    }
                }
            }
        }
    }

    /**
     * 根据出生日期计算年龄
     */
    private fun setAge(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        formsMap[formId.toString()]?.let {
            (it.mFormItemMap[IDENTIFIER_AGE] as FormItemBean?)?.let setAge@{ item ->
                val birthDay = (it.mFormItemMap[IDENTIFIER_BIRTH_DATE] as FormItemBean?)?.getData()

                // Age is set on every run, whether or not the field is complete, so it tracks the
                // current birth date. If the birth date field is absent, a null is passed to
                // getAgeByFormDateTime.
                CollectFormUtil.setItemData(
                    item,
                    CollectFormUtil.getAgeByFormDateTime((it.mFormItemMap[IDENTIFIER_BIRTH_DATE] as FormItemBean?)?.getData())
                )
            }
        }
    }

    /**
     * 住院号 默认只读
     */
    private fun setInHospitalNumberReadOnly(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        formsMap[formId.toString()]?.let {
            (it.mFormItemMap[IDENTIFIER_IN_HOSPITAL_NUMBER] as FormItemBean?)?.designData?.disabled = true
        }
    }

    /**
     * 入院时间 默认只读
     */
    private fun setInHospitalTimeReadOnly(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        formsMap[formId.toString()]?.let {
            (it.mFormItemMap[IDENTIFIER_IN_HOSPITAL_TIME] as FormItemBean?)?.designData?.disabled = true
        }
    }
}
