/*
 * Enables or disables the two anti-vasospasm medication follow-up items of form formId, based on
 * the clinical description answer in the admission form stored under key "8095". execute looks up
 * both forms and all four items in formsMap, and returns without changing anything if any of them
 * is missing. Answers "1" and "2" both set the medication-in-use item to "1" and enable the two
 * follow-up items. Any other answer, including null or empty, disables them and leaves the in-use
 * item as it is.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import java.util.concurrent.ConcurrentHashMap

/**
 *  预防血管痉挛药物( 入院情况调查表 ) 表单使用规则
 *  1：存在（即启用后续选项），2：未知（即启用后续选项），其他：禁用后续选项
 */
class AntivasonsFormRule(val formId: Int) : CollectFormCustomRule {
    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // 入院情况 表单
        val mRuyuanFormSynthesisModel = formsMap[RUYUANQKFORMID] ?: return
        // 当前表单
        val mFormSynthesisModel = formsMap[formId.toString()] ?: return

        // 临床症状描述
        val mUiaClicalDescriptionItemBean =
            mRuyuanFormSynthesisModel.mFormItemMap[UIA_CLINICAL_DESCRIPTION] ?: return

        // 预防血管痉挛药物( 终末频率一)
        val mFcmiItem1ItemBean = mFormSynthesisModel.mFormItemMap[FCMI_ITEM_1] ?: return

        // 预防血管痉挛药物( 终末频率二)
        val mFcmiItem2ItemBean = mFormSynthesisModel.mFormItemMap[FCMI_ITEM_2] ?: return

        // 预防血管痉挛药物( 是否使用 )
        val mFchrIsAnyMedicationInUseItemBean =
            mFormSynthesisModel.mFormItemMap[FCHR_IS_ANY_MEDICATION_IN_USE] ?: return

        // contentEquals on a nullable string is false for null, so a missing answer falls through
        // to the else branch. The "1" branch and the "2" branch produce the same result.
        if (!mUiaClicalDescriptionItemBean.getData().isNullOrEmpty() && mUiaClicalDescriptionItemBean.getData()
                .contentEquals("1")
        ) {
            // 存在SAH时, 预防血管痉挛药物( 是否使用 ) 默认设置成 "1" 是
            CollectFormUtil.setItemData(mFchrIsAnyMedicationInUseItemBean, "1")

            // The in-use item has just been set to "1". This happens on every run of this branch,
            // so a manual change to that item is overwritten the next time the rule executes.
            mFcmiItem2ItemBean.itemState.isEnabled = true
            mFcmiItem1ItemBean.itemState.isEnabled = true
        } else if (mUiaClicalDescriptionItemBean.getData().contentEquals("2")) {
            // 未知SAH状态, 是否使用 预防血管痉挛药物( 是否使用 ) 默认设置成 "1" 是, 可手动修改的
            CollectFormUtil.setItemData(mFchrIsAnyMedicationInUseItemBean, "1")
            mFcmiItem2ItemBean.itemState.isEnabled = true
            mFcmiItem1ItemBean.itemState.isEnabled = true

        } else {
            // 不存在SAH, 禁用 预防血管痉挛药物( 终末频率一) 预防血管痉挛药物( 终末频率二)
            mFcmiItem2ItemBean.itemState.isEnabled = false
            // This branch only changes the enabled state, and the in-use item keeps whatever value
            // it had.
            mFcmiItem1ItemBean.itemState.isEnabled = false

        }
    }

    /**
     * FCMI_ITEM_1, FCMI_ITEM_2 and FCHR_IS_ANY_MEDICATION_IN_USE are keys into mFormItemMap of
     * form formId. UIA_CLINICAL_DESCRIPTION is a key into the admission form, which itself is
     * found in formsMap under RUYUANQKFORMID.
     */
    companion object {
        /**
         * 临床症状描述
         */
        val UIA_CLINICAL_DESCRIPTION = "uia_clinical_description"

        /**
         * 入院情况调查表
         */
        val RUYUANQKFORMID = "8095"

        /**
         *  预防血管痉挛药物( 终末频率一)
         */
        val FCMI_ITEM_1 = "fchr_anti_vasospasm_medication"

        /**
         *  预防血管痉挛药物( 终末频率二)
         */
        val FCMI_ITEM_2 = "fcmi_item_1"

        /**
         *  预防血管痉挛药物( 是否使用 )
         */
        val FCHR_IS_ANY_MEDICATION_IN_USE = "fchr_is_any_medication_in_use"
    }
}
