package com.dormera.lib_form_collect.core.manager

import androidx.lifecycle.MutableLiveData
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.core.util.CheckBoxDataUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.Zhengze
import java.util.concurrent.ConcurrentHashMap

class FormItemsManager {

    private val mFormDataList = ArrayList<FormData>()

    private val mFormsMap: ConcurrentHashMap<String, FormSynthesisModel> =
        ConcurrentHashMap<String, FormSynthesisModel>()

    private val mFormItemDataChangeLiveData = MutableLiveData<Int>()

    /**
     * 清除组中的所有数据
     * @param formId    数据集
     * @param groupId   groupId
     */
    private suspend fun clearGroupItemData(formId: String, groupId: String): Int {
        val model = (mFormsMap[formId] ?: return 0)
        val groupItems = (model.mFormItemTree[groupId] ?: return 0)
        for (item in groupItems) {
            // Each item in the group must have designData.
            val data = item.designData!!.identifier
            clearItemData(formId, data)
        }
        // This always returns 0, even when the form or group is missing.
        return 0
    }

    fun isThrombolyticCation(formId: String): Boolean {
        val model = mFormsMap[formId] ?: return false
        val item = model.mFormItemMap["IVT_complication"] ?: return false
        val result = item.data.let {
            CheckBoxDataUtil.getResult(it)
        }
        // Both codes must be selected. Selecting only one gives false.
        return result.contains("07") && result.contains("08")
    }

    /**
     * 判断一个表单组中是否存在不符合标准的数据
     * @param formId    表单id
     * @param groupIdentifier   表单组id
     * @return  true 存在不符合标准的数据，false 不存在
     */
    suspend fun isFormGroupItemsStandartSave(formId: String, groupIdentifier: String, systemId: String): Boolean  {
        val formSynthesisModel = (mFormsMap[formId] ?: return false)
        val groupItems = (formSynthesisModel.mFormItemTree[groupIdentifier] ?: return false)
        // Every form is rechecked first, so the flags read below reflect the current data.
        checkAllFormsStandard(systemId)
        for (item in groupItems) {
            val warning = item.designData?.isWarning
            // This returns on the first warning found. A missing form or group gives false.
            if (warning == true) return true
        }
        return false
    }

    /**
     * 对所有含数据项的表单进行标准值检测
     * @param systemId   业务系统id
     */
    suspend fun checkAllFormsStandard(systemId: String) {
        if (mFormsMap.isNullOrEmpty()) return
        for ((key, value) in mFormsMap) {
            // Forms with no items are skipped.
            if (!value.mFormItemMap.isNullOrEmpty() && value.mFormItemMap.size != 0) {
                isStandart(key, systemId)
            }
        }
    }

    /**
     * 标准值检测
     * @param formId    数据集id
     * @param systemId   业务系统id
     */
    suspend fun isStandart(formId: String, systemId: String): Boolean {
        val formSynthesisModel = (mFormsMap[formId] ?: return false)
        val mFormItemMap = (formSynthesisModel.mFormItemMap ?: return false)
        isStandart1(formId,mFormItemMap,formSynthesisModel)
        isStandart2(systemId,formSynthesisModel)
        // This always returns false. The results are the isWarning flags set on each item.
        return false
    }

    // 逐项校验数据并设置警告标记，完成后通知数据变化
    private suspend fun isStandart1(formId: String, mFormItemMap: ConcurrentHashMap<String, FormItemBean>, formSynthesisModel: FormSynthesisModel): Boolean {
        mFormItemMap.forEach { item ->
            when (item.key) {
                "systolic", "diastolic" -> {
                    val systolicItem = mFormItemMap["systolic"]
                    val diastolicItem = mFormItemMap["diastolic"]
                    // Systolic and diastolic are checked together whenever either key comes up, so
                    // the pair is evaluated twice per pass. Both items must be present in the map.
                    // An out-of-range systolic value skips the diastolic range check.
                    if (FormItemsUtils.checkRange(systolicItem!!)) {
                        systolicItem.designData?.isWarning = true
                        FormItemsUtils.checkGroupBoxJg(systolicItem, 2)
                    } else if (FormItemsUtils.checkRange(diastolicItem!!)) {
                        diastolicItem.designData?.isWarning = true
                        FormItemsUtils.checkGroupBoxJg(diastolicItem, 2)
                    } else {
                        // The order check runs only when both labels are filled and both are in
                        // range. The labels must be integer text. Systolic below diastolic, for
                        // example 80 against 90, marks both items.
                        if (!systolicItem.dataLabel.isNullOrEmpty() && !diastolicItem.dataLabel.isNullOrEmpty()) {
                            if (systolicItem.dataLabel!!.toInt() < diastolicItem.dataLabel!!.toInt()) {
                                systolicItem.designData?.isWarning = true
                                diastolicItem.designData?.isWarning = true
                            } else {
                                systolicItem.designData?.isWarning = false
                                diastolicItem.designData?.isWarning = false
                            }
                            FormItemsUtils.checkGroupBoxJg(systolicItem, 2)
                            FormItemsUtils.checkGroupBoxJg(diastolicItem, 2)
                        }
                    }
                }

                "NIHSS_total_score", "MRS_total_score", "GCS_total_score", "NIHSS_score_pre_EVT", "nihss_score_24h_ivt", "NIHSS_score_instantly_IVT", "NIHSS_score_24h_IVT", "NIHSS_score_pre_IVT", "NIHSS_score_24h_EVT", "NIHSS_score_7\u00b12_EVT", "fclb_NIHSS_score_instantly_EVT" -> {
                    checkRange(item.value)
                }

                "mrs_score", "MMSE_score", "BI_score" -> {
                    checkRange(item.value)
                }
                "six_minite_walk" -> {
                    checkRange(item.value)
                }
                "nihss_score" -> {
                    checkRange(item.value)
                }
                "before_walk" -> {
                    checkRange(item.value)
                }
                "after_walk" -> {
                    checkRange(item.value)
                }
                "gcs_score" -> {
                    checkRange(item.value)
                }
                "fcco_ont", "fcco_dnt", "fcco_opt", "fcco_dpt", "fcco_messure_value", "fcco_messure_value_1", "fcco_drt" -> {
                    val data = item.value.data
                    // Empty data and this one text marker never warn. Any other value must be
                    // integer text, and only a negative number warns.
                    if (!data.isNullOrEmpty() && data != "\u4e0d\u8be6" && data.toInt() < 0) {
                        item.value.designData?.isWarning = true
                    } else {
                        item.value.designData?.isWarning = false
                    }
                    FormItemsUtils.checkGroupBoxJg(item.value, 1)
                }

                "id_number" -> {
                    val data = item.value.data
                    if (!data.isNullOrEmpty() && !Zhengze.IDCardValidate(data)) {
                        item.value.designData?.isWarning = true
                    } else {
                        item.value.designData?.isWarning = false
                    }
                    FormItemsUtils.checkGroupBoxJg(item.value, 1)
                }

                "tel_no_1", "tel_no", "unstructured_telecoms" -> {
                    val data = item.value.data
                    if (!data.isNullOrEmpty() && !validateValue(data, data = item.value)) {
                        item.value.designData?.isWarning = true
                    } else {
                        item.value.designData?.isWarning = false
                    }
                    FormItemsUtils.checkGroupBoxJg(item.value, 1)
                }

                "rate" -> {
                    checkRange(item.value)
                }
                "total_cost" -> {
                    // The total cost warning depends on the whole form rather than this item
                    // alone, so the form id and model are passed in.
                    if (FormItemsUtils.validaeSpecification11(formId, formSynthesisModel)) {
                        item.value.designData?.isWarning = true
                    } else {
                        item.value.designData?.isWarning = false
                    }
                    FormItemsUtils.checkGroupBoxJg(item.value, 4)
                }
                "age" -> {
                    checkRange(item.value)
                }
                "weight" -> {
                    checkRange(item.value)
                }
                "height_length" -> {
                    checkRange(item.value)
                }
            }
        }
        // When check returns false, every entry in mFormDataList whose formId text equals formId
        // has its warning cleared.
        if (!check(mFormItemMap)) {
            mFormDataList.forEach { item ->
                if (item.formId.toString() == formId) {
                    item.isWarning = false
                }
            }
        }
        // postValue allows this to run off the main thread. It is sent once after all flags are
        // set, and rapid posts may reach observers as a single change.
        mFormItemDataChangeLiveData.postValue(1)
        return false
    }

}
