package com.dormera.lib_form_collect.core.manager

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.model.FCBackUpBean
import com.dormera.lib_form_collect.model.FCFormItemDatum
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.model.ItemRuleModel
import com.dormera.lib_form_collect.model.form_item.CheckBoxFormItemBean
import com.dormera.lib_form_collect.model.form_item.MultiGroupFormItemBean
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.core.util.CheckBoxDataUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class FormItemsManager() {

    // 存储的表单
    private val mFormsMap: ConcurrentHashMap<String, FormSynthesisModel> = ConcurrentHashMap()

    // 规则管理
    private val mFormsRuleRelationManager = FormsRuleRelationManager()

    suspend fun updateBackUp(list: List<FCFormItemDatum>) {
        list.forEach {
            setBackUpMapData(it.formId, it.itemDatum)
        }
    }

    /**
     *  同步更新控件备份数据更新到最新
     * ---- 只更新当前层级构件的控件数据, 子级构件递归更新
     */
    fun updateBackUpGroupData(formId: String, groupIdentifier: String) {
        val formSync = mFormsMap[formId] ?: return
        val groupItem = formSync.mFormItemMap[groupIdentifier] ?: return

        // 当前构件是否允许动态添加, 允许的就要先清除原对应备份分组据动态tab数据
        val isAllowDynamicAdd: Boolean = CollectFormUtil.isAllowDynamicAdd(groupItem)
        if (isAllowDynamicAdd) {
            // This loop removes backup entries whose parent is this group, so that dynamic tab
            // copies deleted since the last backup do not survive. The loop goes through the entry
            // iterator while removal goes through formSync.backUpRemove.
            val it_key = formSync.itemDataBackUpMap.entries.iterator()
            while (it_key.hasNext()) {
                val entry = it_key.next()
                val value: FCBackUpBean? = formSync.getBackUpData(entry.key)
                val parentId: String? = value?.itemBean?.designData?.parentId
                if (parentId == groupIdentifier) {
                    formSync.backUpRemove(entry.key)
                }
            }
        }

        val formItemSubTree: ArrayList<FormItemBean>? = formSync.mFormItemTree[groupIdentifier]
        if (formItemSubTree == null) return // 其下无数据
        formItemSubTree.forEach {
            // Group boxes are never backed up themselves. Only multi-group boxes recurse, and they
            // follow mFormItemTree, so the backup reaches every nested level.
            if (it.designData?.selectedControlType == "group-box") {
                if (it is MultiGroupFormItemBean) {
                    // 这里不能用chindrenTreeList,因为不只是作用于当前更新构件, 子级更新是完全由上被调用的, 以tree子树为准
                    updateBackUpGroupData(formId, it.designData!!.identifier!!)
                }
                return@forEach // 其自身为构件不处理 全在子集构件调用处理
            } else {
                // 不是构件 只处理有值的构件
                if (!CollectFormUtil.isItemCanSetData(it)) return@forEach

                if (it.dataType == 0) {
                    formSync.putBackUpData(it.data, it)
                } else if (it.dataType == 1) {
                    // A unit-type item with no value has its backup entry dropped rather than kept
                    // with a stale value.
                    if (it.dataWithUnit == null) {
                        formSync.backUpRemove(it.designData!!.identifier!!)
                    } else {
                        formSync.putBackUpData(it.dataWithUnit!!, it)
                    }
                }
            }
        }


        // 动态tab构件备份数据需要额外管理, 记录当前构件下有哪些动态tab项
        if (isAllowDynamicAdd) {
            // The tab list is recorded only after the item backups above are written, so it
            // matches the items stored for this group.
            val dt = getDynamicTabList(formSync.formData.formId.toString(), groupIdentifier)
            formSync.mBackUpDynamicTabs[groupIdentifier] = dt
        }
    }

    /**
     * 获取表单的所有项的数据
     */
    @Deprecated("过时 replace with getFormAllItemDataWithCustomGroup")
    fun getFormAllItemData(formId: String, isIgnoreUnit: Boolean = false): MutableMap<String, Any?>? {
        val dataMap: HashMap<String, Any?> = HashMap<String, Any?>()
        // A missing form gives an empty map, never null.
        val formSync: FormSynthesisModel = mFormsMap[formId] ?: return dataMap
        formSync.mFormItemList.forEach {
            if (!CollectFormUtil.isItemCanSetData(it)) return@forEach  // 只给有值的构件赋值
            setMapFormData(dataMap, it, isIgnoreUnit)
        }
        return dataMap
    }


    /**
     * 获取表单的所有项的数据
     */
    fun getFormAllItemDataWithCustomGroup(formId: String): MutableMap<String, Any?>? {
        // The hashMap field is shared across calls. Clearing it first keeps values from an earlier
        // form out of this result.
        hashMap.clear() // 使用前先清除
        return getGroupDataWithCustomGroup(formId, "fcrt_item")
    }

    private val hashMap: HashMap<String, Any?> = HashMap()

    /**
     * !!!!!!!!
     * ! 过时, 这了不含动态复制控件数据, 逻辑不全, 使用 setMapItemData替代
     */
    @Deprecated("过时, 这了不含动态复制控件数据, 逻辑不全, 使用 setMapItemData替代")
    private fun setMapFormData(
        dataMap: HashMap<String, Any?>,
        formItemBean: FormItemBean,
        mIgnoreUnit: Boolean = false
    ) {
        if (formItemBean.dataType == 0) {
            // 普通类型无数字格式(复选框做特殊处理)
            if (formItemBean is CheckBoxFormItemBean) {
                // A checkbox stores the result of CheckBoxDataUtil.getResult instead of its raw
                // data.
                val checkBoxSelectedChild = CheckBoxDataUtil.getResult(formItemBean.data)
                dataMap[formItemBean.designData!!.identifier!!] = checkBoxSelectedChild
            } else {
                dataMap[formItemBean.designData!!.identifier!!] = formItemBean.data
            }
        } else if (formItemBean.dataType == 1) {
            // 需要计单位的数字格式

            if (mIgnoreUnit) {
                // When units are ignored, only the magnitude is stored, or null when the item has
                // no unit value.
                dataMap[formItemBean.designData!!.identifier!!] =
                    formItemBean.getDataWithUnit()?.magnitude
            } else {
                dataMap[formItemBean.designData!!.identifier!!] =
                    formItemBean.getDataWithUnit()
            }

        }
    }

    fun getFormsMap(): ConcurrentHashMap<String, FormSynthesisModel> {
        return mFormsMap
    }

    /**
     * 这个专处理 现在要对表单动态新增一个项,
     * 1. 检查其是否为动态复制构件
     *
     * 还需要处理的项:
     * 1. 规则列表
     */
    private fun addDynamicItems(formId: String, identifier: String): String? {

        val formSync = mFormsMap[formId] ?: return null
        // 对应项是否存在
        val itemBean = formSync.mFormItemMap[identifier] ?: return null
        // 是否属于辅助复制构件
        if (itemBean.designAttr?.allowDynamicAdd != true) return null
        // 动态添加的最大数量
        val max: Int? = itemBean.designAttr?.dynamicAddMax?.toIntOrNull()
        // A max of zero or less forbids any copy. A missing or non-numeric limit leaves max null,
        // which means no limit.
        if (max != null && max <= 0) return null

        // 构件下的子项
        val chindrenTreeList = formSync.mFormItemTree[identifier]
        if (chindrenTreeList.isNullOrEmpty()) return null // 其下无数据
        // 构件原始项列表
        val currentGroupSourceItemList: List<FormItemBean> = chindrenTreeList
        // 当前分组现在有几个tab表
        val currentDynamicTabs = getDynamicTabList(currentGroupSourceItemList)
        // For example, with max 3 and three tabs already present, no new tab is added and the
        // result is null.
        if (max != null && currentDynamicTabs.size >= max) return null // 到达复制限制要求

        // 新动态tab
        val newTab = CollectFormUtil.generateDynamicTab(currentDynamicTabs)
        // 生成新分组tab项
        val newDynamicItemList =
            generateNewDynamicItemList(currentGroupSourceItemList, newTab)

        if (newDynamicItemList.isEmpty()) return null
        // 追加复制项点表位置 = 当前构件树中最后一项在表单列表中位置 + 1
        val insertPosition =
            formSync.mFormItemList.indexOf(chindrenTreeList[chindrenTreeList.size - 1]) + 1
        // 开始合并新分组项列表
        val errorNo = addNewDynamicItemList(
            formId,
            identifier,
            insertPosition,
            chindrenTreeList.size,
            newDynamicItemList
        )
        if (errorNo < 0) {
            return null
        }
        // The new tab is returned only when every step succeeded. Any failure gives null.
        return newTab
    }

    /**
     * 表单综合解析后新项合表
     * @errorNo 0: 合并成功
     * 1 -1:表单不存在
     * 2 -2: treelist中未包含该项
     * 3 -3 : 目标项列表为空或项数不足
     */
    private fun addNewDynamicItemList(
        formId: String,
        parentIdentifier: String,
        insertListIndex: Int,
        treeListIndex: Int,
        newDynamicItemList: List<FormItemBean>
    ): Int {
        val formSync = mFormsMap[formId] ?: return -1
        val chindrenTreeList: ArrayList<FormItemBean>? =
            formSync.mFormItemTree[parentIdentifier]
        if (chindrenTreeList == null) return -2
        // An index equal to size is allowed, because addAll at size appends.
        if (chindrenTreeList.isEmpty() || chindrenTreeList.size < treeListIndex) return -3
        // The copies are registered in this order: form list, item map, rules, then tree. A
        // failure in the checks above leaves all four untouched.
        formSync.mFormItemList.addAll(insertListIndex, newDynamicItemList)
        newDynamicItemList.forEach {
            // 项表
            formSync.mFormItemMap[it.designData!!.identifier!!] = it
            // 规则列表
            val itemRule = CollectFormUtil.generateItemRuleModel(it)
            if (itemRule != null) {
                formSync.mItemRuleModelList.add(
                    itemRule
                )
                // 规则关联
                mFormsRuleRelationManager.putRelation(itemRule)
            }
        }
        // 子项
        chindrenTreeList.addAll(treeListIndex, newDynamicItemList)

        return 0
    }

    /**
     * 表单综合解析后新项合表
     * @errorNo 0: 合并成功
     * 1 -1:表单不存在
     * 2 -2: treelist中未包含该项
     */
    private fun addNewDynamicItemLists(
        formId: String,
        parentIdentifier: String,
        insertListIndex: Int,
        treeListIndex: Int,
        newDynamicItemList: List<FormItemBean>
    ): Int {
        val formSync = mFormsMap[formId] ?: return -1
        val chindrenTreeList: ArrayList<FormItemBean>? =
            formSync.mFormItemTree[parentIdentifier]
        if (chindrenTreeList == null) return -2
        // Unlike addNewDynamicItemList, this version appends to the end of both lists and ignores
        // the index arguments.
        formSync.mFormItemList.addAll(newDynamicItemList)
        newDynamicItemList.forEach {
            // 控件列表
            formSync.mFormItemMap[it.designData!!.identifier!!] = it
            // 规则列表
            CollectFormUtil.generateItemRuleModel(it)?.let { it ->
                formSync.mItemRuleModelList.add(it)
                // 规则关联
                mFormsRuleRelationManager.putRelation(it)
            }
        }
        // 子项
        chindrenTreeList.addAll(newDynamicItemList)

        return 0
    }

    /**
     * 动态删除 移除跟随在父集项目下指定动态tab的项目
     * ---- 一个动态构件下, 一个tab值对映的是一个控件或一组控件
     */
    private fun removeDynamicItemList(formId: String, parentIdentifier: String, dynamicTab: String?) {
        // A null or empty tab returns at once, so items without a tab (the originals) are never
        // removed here.
        if (TextUtils.isEmpty(dynamicTab)) return
        val formSync = mFormsMap[formId] ?: return
        val chindrenTreeList: ArrayList<FormItemBean>? =
            formSync.mFormItemTree[parentIdentifier]
        if (chindrenTreeList == null) return
        // 从大到小遍历
        for (i in formSync.mFormItemList.size - 1 downTo 0) {
            // 父构件与动态tab均相符的进行删除
            if (formSync.mFormItemList[i].designData?.parentId == parentIdentifier &&
                formSync.mFormItemList[i].designData?.dynamicTab == dynamicTab
            ) {
                // 移除控件
                removeFormItem(
                    formSync.mFormItemList[i],
                    false
                )
            }
        }
    }

    /**
     * 移除一个规则
     */
    private fun removeRuleMode(
        formId: String,
        identifier: String,
        ruleModeList: ArrayList<ItemRuleModel>
    ) {
        // Only the first match is removed. Returning right after remove stops the for-each before
        // its iterator is used again, which would throw ConcurrentModificationException.
        for (ruleMode in ruleModeList) {
            if (ruleMode.belongFormId.toString() == formId && ruleMode.identifier == identifier) {
                ruleModeList.remove(ruleMode)
                return
            }
        }
    }

    /**
     * 获得 一个新动态tab组别的构件列表,制作了dynamicInner,
     * identifier均加了tab标识,并分配了新的identifier值, 同时附带默认值的判断等
     */
    private fun generateNewDynamicItemList(
        originList: List<FormItemBean>,
        newTab: String
    ): List<FormItemBean> {
        val newDynamicItemList = ArrayList<FormItemBean>()
        LogUtils.d("getNewDynamicItemList newTab:" + newTab)
        originList.forEach {

            // 已带动态tab的项不复制
            if (!TextUtils.isEmpty(it.designData?.dynamicTab)) return@forEach
            val newItem = it.copy()
            // 备份原标识符
            newItem.designData!!.stOriginalIdentifier = newItem.designData!!.identifier
            // 更新标志识符
            newItem.designData!!.identifier = newTab + newItem.designData!!.identifier
            // 动态标签
            newItem.designData!!.dynamicTab = newTab
            // 内部标签
            newItem.designData!!.dynamicInner = true
            // 可动态增删选项的控件另做处理
            if (newItem.designData!!.selectedControlType == "custom_dynamic_option") {
                newItem.designAttr?.openDynamicAddOption = true
                newItem.designAttr?.openDynamicRemoveOption = true
            }
            // The value copied from the template is cleared first, so the new tab starts from the
            // defaults only.
            if (newItem.dataType == 1) {
                newItem.getDataWithUnit()?.magnitude = ""
            } else {
                newItem.setData("")
            }
            // 设置默认值
            CollectFormUtil.setItemDefaultValue(newItem)

            // 特殊规则处理
            changeDynamicItemRuleIdentifier(newItem)

            newDynamicItemList.add(newItem)
        }

        return newDynamicItemList
    }


    /**
     * 获得 一个新动态tab组别的构件列表,制作了dynamicInner,
     * identifier均加了tab标识,并分配了新的identifier值, 同时附带默认值的判断等
     * 并为其指定了parentId
     */
    private fun generateNewDynamicItemLists(
        originList: List<FormItemBean>,
        newTab: String,
        parentId: String,
    ): List<FormItemBean> {
        val newDynamicItemList = ArrayList<FormItemBean>()
        LogUtils.d("getNewDynamicItemList newTab:" + newTab)
        originList.forEach {

            // 已带动态tab的项不复制
            if (!TextUtils.isEmpty(it.designData?.dynamicTab)) return@forEach
            val newItem = it.copy()
            // 备份原标识符
            newItem.designData!!.stOriginalIdentifier = newItem.designData!!.identifier
            // 更新标志识符
            newItem.designData!!.identifier = newTab + newItem.designData!!.identifier
            // 动态标签
            newItem.designData!!.dynamicTab = newTab
            // 内部标签
            newItem.designData!!.dynamicInner = true
            // 可动态增删选项的控件另做处理
            if (newItem.designData!!.selectedControlType == "custom_dynamic_option") {
                newItem.designAttr?.openDynamicAddOption = true
                newItem.designAttr?.openDynamicRemoveOption = true
            }
            // 指定其父集id
            newItem.designData?.parentId = parentId

            if (newItem.dataType == 1) {
                newItem.getDataWithUnit()?.magnitude = ""
            } else {
                newItem.setData("")
            }
            // 设置默认值
            CollectFormUtil.setItemDefaultValue(newItem)

            // 特殊规则处理
            changeDynamicItemRuleIdentifier(newItem)

            newDynamicItemList.add(newItem)
        }

        return newDynamicItemList
    }

}
