package com.dormera.lib_form_collect.core.manager

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.model.form_item.CheckBoxFormItemBean
import com.dormera.lib_form_collect.model.form_item.CommonGroupFormItemBean
import com.dormera.lib_form_collect.model.form_item.FormGroupBoxItem
import com.dormera.lib_form_collect.model.form_item.MultiGroupFormItemBean
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.core.util.CheckBoxDataUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

class FormItemsManager {

    private val mFormsMap = ConcurrentHashMap<String, FormSynthesisModel>()
    private val hashMap = HashMap<String, Any>()

    // 判断是否所有的展示的必填项都已经填写了
    fun isAllRequiredFilled(): Boolean {
        // A form is counted only while its formData is enabled; the first enabled, required and
        // incomplete item ends the check with false.
        mFormsMap.entries.forEach { item ->
            if (!item.value.formData.enabled) {
                // 如果此表单已经禁用了，那么就可以直接忽略此表单了，不需要进行必填项检查了
                return@forEach
            }
            // 记录不可用的分组，其成员不需要进行必填项检查
            val parentIdentifierMap = HashMap<String, Int>()
            item.value.mFormItemList.forEach { itemBean ->
                if (itemBean is FormGroupBoxItem) {
                    // A group is marked unavailable when it is disabled itself or its parent group
                    // is already marked, so marks pass down nested groups. This works only if a
                    // group comes before its members in mFormItemList.
                    if ((itemBean.designData?.parentId != null && parentIdentifierMap[itemBean.designData!!.parentId] == 1) || !itemBean.itemState.isEnabled) {
                        parentIdentifierMap[itemBean.designData!!.identifier!!] = 1
                    }
                    // Groups are never checked as required items; they only mark their members.
                    return@forEach
                }
                // Members of a marked group are skipped whatever their own state.
                if (itemBean.designData?.parentId != null && parentIdentifierMap[itemBean.designData!!.parentId!!] == 1) {
                    return@forEach
                }
                if (itemBean.itemState.isEnabled) {
                    if (itemBean.designData?.required == true && !itemBean.isComplete()) {
                        return false
                    }
                }
            }
        }
        return true
    }

    private fun isHaveDynamicTabBackUpData(formId: String, dynamicTab: String, itemList: List<FormItemBean>): Boolean {
        val model = mFormsMap[formId] ?: let {
            return false
        }
        itemList.forEach {
            // Any one item in the same tab having a backup entry is enough to treat the tab as
            // existing when the backup was made.
            if (it.designData!!.dynamicTab == dynamicTab && model.backUpContainsKey(it.designData!!.identifier)) {
                return true
            }
        }
        return false

    }

    // 判断分组的数据是否需要进行保存
    fun isGroupDataNeedSave(formId: String, groupIdentifier: String): Boolean {
        val model = mFormsMap[formId] ?: return false
        (model.mFormItemTree[groupIdentifier] ?: return false).forEach {
            // Nested groups are searched recursively; a group-box that is neither
            // MultiGroupFormItemBean nor CommonGroupFormItemBean is skipped with all its members.
            if (it.designData?.selectedControlType == "group-box") {
                if (it is MultiGroupFormItemBean) {
                    if (isGroupDataNeedSave(formId, it.designData!!.identifier!!)) {
                        return true
                    }
                    return@forEach
                } else if (it is CommonGroupFormItemBean) {
                    if (isGroupDataNeedSave(formId, it.designData!!.identifier!!)) {
                        return true
                    }
                    return@forEach
                }
                return@forEach
            }
            if (isDifferBackUpData(it)) {
                return true
            }
        }
        // 如果此时备份数据存在的Identify，在实际有属性中没有的，那么就可以认为备份数据与有数据不一致
        model.itemDataBackUpMap.entries.forEach {
            if (!model.mFormItemMap.containsKey(it.key)) {
                return true
            }
        }
        return false
    }

    fun removeItemDataBackUpMap(formId: String): Boolean {
        val model = mFormsMap[formId] ?: return false

        model.itemDataBackUpMap.entries.forEach {
            if (!model.mFormItemMap.containsKey(it.key)) {
                model.backUpRemove(it.key)
            }
        }
        // Returns false only when the form id is unknown.
        return true
    }

    private fun isDifferBackUpData(formItemBean: FormItemBean): Boolean {
        val formId = formItemBean.designData?.formId ?: let {
            return false
        }
        val model = mFormsMap[formId] ?: let {
            return false
        }
        return isDifferData(formItemBean, model.getBackUpData(formItemBean.designData!!.identifier)?.data)
    }
    private fun isDifferData(formItemBean: FormItemBean, data: Any?): Boolean {
        val formId = formItemBean.designData?.formId ?: let {
            return false
        }
        val model = mFormsMap[formId] ?: let {
            return false
        }
        // Items that cannot take data, or whose ruleType is "default", never count as changed.
        if (!CollectFormUtil.isItemCanSetData(formItemBean) || isDefaultNotEnableItem(formItemBean)) {
            // 不能赋值的或者是默认值的（不可编辑的）
            return false
        }
        if (formItemBean.designData!!.isDynamicInner && !TextUtils.isEmpty(formItemBean.designData!!.dynamicTab)) {
            val typeList = model.mFormItemTree[formItemBean.designData?.parentId] ?: return false
            // No backup for this tab means the tab was added after the backup, so its items always
            // count as changed.
            if (!isHaveDynamicTabBackUpData(formId, formItemBean.designData!!.dynamicTab!!, typeList)) {
                // 若本地表单项中不存在指定的TAB相同的备份数据，说明此TAB是新建的，那么新建的TAB必然不是初始去默认数据，肯定是有效数据，有效的数据需要进行上传的
                return true
            }
        }
        // A missing backup compares as "" for dataType 0; dataType 1 compares the value with its
        // unit; any other dataType never counts as changed.
        if (formItemBean.dataType == 0) {
            if (formItemBean.designData?.selectedControlType == "checkbox") {
                if (!CollectFormUtil.compareCheckBoxViewData(formItemBean.data, data?.toString() ?: "")) {
                    return true
                }
            } else if (formItemBean.data != (data ?: "")) {
                LogUtils.d("backUpData:$data, curData:${formItemBean.data}")
                return true
            }
        } else if (formItemBean.dataType == 1 && formItemBean.getDataWithUnit() != data) {
            return true
        }
        return false
    }

    private fun setMapItemData(hashMap: HashMap<String, Any?>, formItemBean: FormItemBean, itemData: Any?, isFromBackUp: Boolean) {
        if (!CollectFormUtil.isItemCanSetData(formItemBean)) {
            return
        }
        // Null data adds no key at all.
        if (itemData == null) {
            return
        }
        var curMap = hashMap
        // Example: customGroup "A" writes to map["_custom_group_A"][identifier].
        if (!TextUtils.isEmpty(formItemBean.designData!!.customGroup)) {
            val key = "_custom_group_${formItemBean.designData!!.customGroup}"
            if (curMap[key] == null) {
                curMap[key] = HashMap<String, Any?>()
            }
            curMap = curMap[key] as HashMap<String, Any?>
        } else if (formItemBean.designData?.isDynamicInner == true && formItemBean.designData!!.parentId != null) {
            // 属于分组动态组件
            if (curMap[formItemBean.designData!!.parentId!!] == null) {
                // One map per tab, sized from the tab list when the parent key is first created.
                // Example: tabs ["t1","t2"] and dynamicTab "t2" write to map[parentId][1].
                val list = ArrayList<Any?>()
                val tabList = if (isFromBackUp) getDynamicTabListFormBackUp(formItemBean.designData!!.formId!!, formItemBean.designData!!.parentId!!) else getDynamicTabList(formItemBean.designData!!.formId!!, formItemBean.designData!!.parentId!!)
                for (index in 0 until tabList.size) {
                    list.add(HashMap<String, Any?>())
                }
                curMap[formItemBean.designData!!.parentId!!] = list
            }
            val tabs = curMap[formItemBean.designData!!.parentId!!]
            if (tabs !is List<*>) {
                return
            }
            val tabList = if (isFromBackUp) getDynamicTabListFormBackUp(formItemBean.designData!!.formId!!, formItemBean.designData!!.parentId!!) else getDynamicTabList(formItemBean.designData!!.formId!!, formItemBean.designData!!.parentId!!)
            val tabIndex = tabList.indexOf(formItemBean.designData?.dynamicTab)
            tabs as List<Any?>
            // A tab missing from the list, or beyond the list built earlier, is dropped.
            if (tabIndex < 0 || tabIndex >= tabs.size) {
                return
            }
            @Suppress("UNCHECKED_CAST")
            curMap = tabs[tabIndex] as HashMap<String, Any?>
        }
        var identifier = formItemBean.designData?.identifier!!
        if (formItemBean.designData?.isDynamicInner == true) {
            // Dynamic items use stOriginalIdentifier so the same field has the same key in every
            // tab map.
            identifier = formItemBean.designData?.stOriginalIdentifier!!
        }
        if (formItemBean is CheckBoxFormItemBean) {
            // Checkbox data is stored only when it is a String, converted by CheckBoxDataUtil.
            if (itemData is String) {
                curMap[identifier] = CheckBoxDataUtil.getResult(itemData)
            }
        } else {
            curMap[identifier] = itemData
        }
    }

    // 使用默认配置填充数据未启用的数据项
    private fun generateDefaultNotEnableItemData(formId: String?, groupIdentifier: String?): Int {
        if (formId == null) {
            return 0
        }
        if (groupIdentifier == null) {
            return 0
        }
        LogUtils.d("generateDefaultNotEnableItemData formId:$formId, groupIdentifier:$groupIdentifier")
        val model = mFormsMap[formId] ?: let {
            return 0
        }
        val groupItemList = model.mFormItemTree[groupIdentifier] ?: let {
            return 0
        }
        // Groups are walked recursively; only items with ruleType "default" get their default
        // value. The result is always 0.
        groupItemList.forEach {
            if (it.designData?.selectedControlType == "group-box") {
                generateDefaultNotEnableItemData(formId, it.designData!!.identifier!!)
            } else if (isDefaultNotEnableItem(it)) {
                CollectFormUtil.setItemDefaultValue(it)
            }
        }
        return 0
    }

    // 是否是默认不启用的表单项
    fun isDefaultNotEnableItem(formItemBean: FormItemBean): Boolean {
        if (formItemBean.designData!!.ruleType == "default") {
            return true
        }
        return false
    }

    // 清除表单项的数据
    private suspend fun clearItemData(formId: String?, itemIdentifier: String?): Int {
        if (formId == null) {
            return 0
        }
        if (itemIdentifier == null) {
            return 0
        }
        val model = mFormsMap[formId] ?: let {
            return 0
        }
        val itemBean = model.mFormItemMap[itemIdentifier] ?: return 0

        if (itemBean.designData?.selectedControlType == "group-box") {
            clearGroupItemData(formId, itemBean.designData!!.identifier!!)
        } else if (CollectFormUtil.isItemCanSetData(itemBean)) {
            // Completeness is read before clearing because clearing changes it; only an item that
            // was complete triggers updateItemsEnabled.
            val result = itemBean.isComplete()
            CollectFormUtil.clearItemData(itemBean)
            if (result) {
                LogUtils.d("clearItemData refreshEnableItems")
                updateItemsEnabled(itemBean)
            }
        }
        return 0
    }

}
