package com.dormera.lib_form_collect.core.manager

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.dormera.lib_form_collect.model.FCFormItemDatum
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.model.form_item.MultiGroupFormItemBean
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.core.model.Range
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.Zhengze
import java.text.ParseException
import java.util.concurrent.ConcurrentHashMap

/**
 * 动态表单数据项 数据收集
 */
class FormItemsManager {

    /**
     * Keyed by form id; every lookup below returns an empty or false result when the id is absent.
     */
    private val mFormsMap = ConcurrentHashMap<String, FormSynthesisModel>()

    private var mRemoveFormDataParentId = ""

    private val hashMap = HashMap<String, Any>()

    /**
     * 按系统id 执行对应的规范校验，始终返回 false
     */
    fun isStandart2(systemId: String, formSynthesisModel: FormSynthesisModel): Boolean {

        when (systemId) {
            "P01" -> {
                FormItemsUtils.validaeSpecification1(formSynthesisModel)
                FormItemsUtils.validaeSpecification(mFormsMap)
            }
            "P02" -> {
                FormItemsUtils.validaeSpecificationACS(mFormsMap)
            }
            "P04" -> {
                FormItemsUtils.validaeSpecification6(mFormsMap)
            }
            "P05" -> {
                FormItemsUtils.validaeSpecification7(mFormsMap)
            }
            "P08" -> {
                FormItemsUtils.validaeSpecification8(mFormsMap)
            }
            "P09" -> {
                FormItemsUtils.validaeSpecification9(mFormsMap)
            }
            else -> {
            }
        }
        // The validators run only for their side effects; the result is always false whatever
        // systemId is.
        return false
    }

    /**
     * 判断表单数据项的值是否异常（不符合规范时返回 true）
     */
    @Throws(ParseException::class)
    fun isStandart1(
        formId: String, mFormItemBean: FormItemBean, systemId: String
    ): Boolean {
        val mFormSynthesisModel = mFormsMap[formId] ?: return false
        val mFormItemMap = mFormSynthesisModel.mFormItemMap

        when (mFormItemBean.designData?.identifier) {
            // 非负整数校验
            "fcco_ont", "fcco_opt", "fcco_dnt", "fcco_dpt", "fcco_drt",
            "fcco_messure_value", "fcco_messure_value_1" -> {
                val data = mFormItemBean.data
                // Empty or null data counts as abnormal: "" gives true, "-1" gives true, "0" gives
                // false. A non-integer such as "1.5" makes toInt throw NumberFormatException out
                // of this method.
                return if (!data.isNullOrEmpty() && data.toInt() >= 0) false
                else true
            }
            "id_number" -> {
                // 身份证 检验
                return !Zhengze.IDCardValidate(mFormItemBean.data)
            }
            // 固定电话 检验
            "unstructured_telecoms", "tel_no_1" -> {
                return !validateValue(mFormItemBean.data, mFormItemBean)
            }
            // 住院费用
            "total_cost" -> {
                return FormItemsUtils.validaeSpecification11(formId, mFormSynthesisModel)
            }
            "NIHSS_total_score", "MMSE_score", "BI_score",
            "GCS_total_score", "MRS_total_score",
            "height_length", "weight", "age",
            "rate", "diastolic", "systolic",
            "after_walk", "six_minite_walk", "before_walk" -> {
                // 收缩压不应低于舒张压
                val identifier = mFormItemBean.designData?.identifier
                // The pressure pair is read from the form map, so editing either field re-checks
                // both: systolic 80 with diastolic 120 is abnormal.
                if (identifier == "systolic" || identifier == "diastolic") {
                    val systolic = mFormItemMap["systolic"]
                    val diastolic = mFormItemMap["diastolic"]
                    if (!systolic?.data.isNullOrEmpty() && !diastolic?.data.isNullOrEmpty() && systolic?.data!!.toInt() < diastolic?.data!!.toInt()) {
                        return true
                    }
                }

                // 查询当前数据项 是否超过范围
                val range: Range? = if (mFormItemBean.designData?.selectedControlType == "input-number-unit") {
                    mFormItemBean.designAttr?.checkedUnit?.range
                } else {
                    mFormItemBean.designAttr?.range
                }

                if (range != null) {
                    try {
                        // Empty or non-numeric data throws here; it is logged and the method falls
                        // through to false, so such values are never flagged by range.
                        val value = mFormItemBean.data.toDouble()

                        val minValue = (range.minValue)?.toDoubleOrNull()
                        val maxValue = (range.maxValue)?.toDoubleOrNull()

                        // Bounds are inclusive and a missing or unparsable bound leaves that side
                        // open: with min "0" and max "300", 300 passes and 300.5 is flagged.
                        return (minValue != null && value < minValue) ||
                                (maxValue != null && value > maxValue)
                    } catch (e: Exception) {
                        LogUtils.e("check range error:${e.message}")
                    }
                }
            }
            else -> {
                return false
            }
        }
        return false
    }

    /**
     * 单个表单数据项，验证数据是否合法，及跟分组标签联动
     */
    private fun checkRange(mFormItemMapItem: FormItemBean) {

        var range: Range?

        range = if (mFormItemMapItem.designData?.selectedControlType == "input-number-unit") {
            mFormItemMapItem.designAttr?.checkedUnit?.range
        } else {
            mFormItemMapItem.designAttr?.range
        }

        if (range == null) return
        try {
            // Parses dataLabel, not data; on a parse failure isWarning keeps its old value and the
            // group check is skipped.
            val value = mFormItemMapItem.dataLabel.toDouble()

            val minValue = (range.minValue)?.toDoubleOrNull()
            val maxValue = (range.maxValue)?.toDoubleOrNull()

            if ((minValue != null && value < minValue) ||
                (maxValue != null && value > maxValue)
            ) {
                mFormItemMapItem.designData?.isWarning = true
            } else {
                mFormItemMapItem.designData?.isWarning = false
            }

            FormItemsUtils.checkGroupBoxJg(mFormItemMapItem, 2)

        } catch (e: Exception) {
            LogUtils.e("check range error:${e.message}")
        }
    }

    private fun check(value: ConcurrentHashMap<String, FormItemBean>): Boolean {
        var isNeedCheckJg = false
        for (entry in value) {
            // True as soon as any item carries a warning.
            isNeedCheckJg = entry.value.designData?.isWarning == true
            if (isNeedCheckJg) break
        }
        return isNeedCheckJg
    }

    /**
     * 验证字符串是否符合匹配规则
     */
    private fun validateValue(value: String?, data: FormItemBean?): Boolean {
        // An empty value, or one with no validator pattern, counts as valid.
        if (TextUtils.isEmpty(value)) return true
        if (data?.designAttr?.validator != null && !TextUtils.isEmpty(data.designAttr?.validator?.value) && !RegexUtils.isMatch(
                data.designAttr?.validator?.value, value
            )
        ) {
            return false
        }

        return true
    }

    /*-------------------自定义组生成相关业务--------------------*/
    /**
     * 所有表单 被修改的自定义组数据
     */
    fun getDifferBackUpDataWithCustomGroup(): List<FCFormItemDatum> {
        val result = ArrayList<FCFormItemDatum>()
        for (entry in mFormsMap) {
            val beans = getDifferBackUpDataWithCustomGroup(entry.key) ?: continue
            result.add(beans)
        }
        return result
    }

    /**
     * 某个表单 被修改的表单数据
     */
    private fun getDifferBackUpDataWithCustomGroup(formId: String): FCFormItemDatum? {

        hashMap.clear()
        val mFormItemList = mFormsMap[formId] ?: return null

        val checkGroupMap = HashMap<String, Any?>()
        val checkItemMap = HashMap<String, Any?>()

        loop@ for (mutableEntry in mFormItemList.mFormItemList) {
            // Each parent group is collected only once, however many of its items changed.
            if (checkGroupMap[mutableEntry.designData?.parentId] == true) {
                continue@loop
            }

            // 未修改或无父分组时，仅处理待移除的父分组
            if (checkItemMap.containsKey(mutableEntry.designData?.identifier) || !isDifferBackUpData(mutableEntry) || mutableEntry.designData?.parentId == null) {
                // Unchanged, already collected or parentless items are still taken when their
                // parent is the group marked for removal.
                if (mRemoveFormDataParentId.isEmpty() || mutableEntry.designData?.parentId == null || mRemoveFormDataParentId != mutableEntry.designData?.parentId) {
                    continue@loop
                }
            }
            // parentId is non-null here: a null parent always reaches one of the continue branches
            // above.
            checkItemMap.putAll(getGroupDataWithCustomGroup(formId, mutableEntry.designData?.parentId!!))
            checkGroupMap[mutableEntry.designData?.parentId!!] = true
        }

        // Null when no group in this form has changed data.
        if (!checkItemMap.isNullOrEmpty()) {
            val returnItemDatum = FCFormItemDatum(
                formId,
                getItem(formId, "fcrt_item")!!.data,
                checkItemMap
            )

            return returnItemDatum
        }

        return null
    }

    /**
     * 某个分组、某个章节 自定义组数据
     */
    fun getGroupDataWithCustomGroup(formId: String, groupIdentifier: String): HashMap<String, Any> {

        val mFormItemList = mFormsMap[formId] ?: return hashMap

        val childrenItemBeans = mFormItemList.mFormItemTree[groupIdentifier] ?: return hashMap

        val needAddTabList = ArrayList<String>()

        // 若当前组是可动态添加分组
        if (CollectFormUtil.isAllowDynamicAdd(mFormItemList.mFormItemMap.get(groupIdentifier)!!)) {
            // 1. 添加当前组标志已存在的 tabList
            needAddTabList.addAll(getDynamicTabList(childrenItemBeans))
        }

        loop@ for (mutableEntry in childrenItemBeans) {
            // 如果是分组，则 递归再获取一遍
            if (mutableEntry.designData?.selectedControlType == "group-box") {
                // 组内容 递归查询
                if (mutableEntry is MultiGroupFormItemBean) {
                    hashMap.putAll(getGroupDataWithCustomGroup(formId, mutableEntry.designData?.identifier!!))
                }
            } else {
                if (!CollectFormUtil.isItemCanSetData(mutableEntry)) {
                    continue@loop
                }

                // dataType 0 sends raw data, with DV_ORDINAL turned into an Int ("3" becomes 3,
                // empty stays as is); dataType 1 sends the value with unit; any other type is left
                // out.
                val itemData = if (mutableEntry.dataType == 0) {
                    if (mutableEntry.designData?.nodeType == "DV_ORDINAL") {
                        // 序数类型 数据为Int
                        if (mutableEntry.data.isNullOrEmpty()) {
                            mutableEntry.data
                        } else {
                            mutableEntry.data.toInt()
                        }
                    } else {
                        mutableEntry.data
                    }
                } else if (mutableEntry.dataType == 1) {
                    mutableEntry.dataWithUnit
                } else {
                    continue@loop
                }

                setMapItemData(hashMap, mutableEntry, itemData, false)
            }
        }

        return hashMap
    }

    /**
     * 若某个表单中回填至 自定义分组的自定义数据
     */
    fun getGroupDataWithCustomGroupByBackUpData(
        formId: String,
        groupIdentifier: String
    ): HashMap<String, Any> {
        // Local map shadowing the field, so each call starts empty.
        val hashMap = HashMap<String, Any>()

        val mFormItemList = mFormsMap[formId] ?: return hashMap

        val childrenItemBeans = mFormItemList.mFormItemTree[groupIdentifier] ?: return hashMap

        val isGroupCheckMap = HashMap<String, Any>()
        isGroupCheckMap.apply {
            put(groupIdentifier, 1)
        }

        // Only the group itself and its direct child multi-groups are marked; deeper nested groups
        // are not.
        childrenItemBeans.forEach {
            if (it.designData?.selectedControlType == "group-box") {
                if (it is MultiGroupFormItemBean) {
                    isGroupCheckMap[it.designData?.identifier!!] = 1
                }
            }
        }

        // 备份数据中 父分组为当前组或其子分组的数据项
        mFormItemList.itemDataBackUpMap.forEach { mapEntry ->

            val backUpData = mFormItemList.getBackUpData(mapEntry.key) ?: return@forEach

            val parentRid = backUpData.itemBean.designData?.parentId ?: return@forEach

            // Takes backup items whose parent is one of the marked groups.
            if (isGroupCheckMap[parentRid] != null && isGroupCheckMap[parentRid] == 1) {
                setMapItemData(hashMap, backUpData.itemBean, backUpData.data, true)
            }
        }

        return hashMap
    }
}
