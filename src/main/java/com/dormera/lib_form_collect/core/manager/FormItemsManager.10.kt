package com.dormera.lib_form_collect.core.manager

import android.text.TextUtils
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

class FormItemsManager {

    private val mFormsMap = ConcurrentHashMap<String, FormSynthesisModel>()

    private val mFormsRuleRelationManager = FormsRuleRelationManager()

    /**
     * 动态添加/删除item放在后面
     * */

    /**
     * 设置动态控件规则中的 belongControlIdentifier 和 dependControlIdentifier
     * */
    private fun changeDynamicItemRuleIdentifier(bean: FormItemBean) {
        bean.designData?.ruleList?.forEach { ruleItem ->
            if (ruleItem.belongControlIdentifier != null) {
                // Only rules that already name an owner are moved to this copy. Rules with a null
                // owner stay unowned.
                ruleItem.belongControlIdentifier = bean.designData!!.identifier
            }
            if (!TextUtils.isEmpty(ruleItem.dependControlIdentifier)) {
                // Prefixing the tab makes the rule point at the copy of the depended control in
                // the same tab, e.g. tab "t2" with "age" becomes "t2age". Running this twice would
                // prefix the tab again.
                ruleItem.dependControlIdentifier =
                    bean.designData!!.dynamicTab + ruleItem.dependControlIdentifier
            }
        }
    }

    /**
     * 获取指定控件的所有动态添加tab
     * */
    private fun getDynamicTabList(
        formId: String,
        groupIdentifier: String
    ): List<String> {
        val dynamicTabList = ArrayList<String>()
        // A new list is returned on every path, so callers may change it.
        val formModel = mFormsMap[formId] ?: return dynamicTabList
        val itemList = formModel.mFormItemTree[groupIdentifier] ?: return dynamicTabList
        if (CollectFormUtil.isAllowDynamicAdd(formModel.mFormItemMap[groupIdentifier]!!)){
            dynamicTabList.addAll(getDynamicTabList(itemList))
        }
        return dynamicTabList
    }

    private fun getDynamicTabListFormBackUp(
        formId: String,
        groupIdentifier: String
    ): List<String> {
        val dynamicTabList = ArrayList<String>()
        val formModel = mFormsMap[formId] ?: return dynamicTabList
        formModel.mBackUpDynamicTabs[groupIdentifier]?.let{
            dynamicTabList.addAll(it)
        }
        return dynamicTabList
    }

    /**
     * 获取指定控件列表内的所有动态添加tab
     * */
    private fun getDynamicTabList(
        itemList: List<FormItemBean>
    ): List<String> {
        val groupDynamicTabList = ArrayList<String>()
        itemList.forEach {
            if (it.designData?.dynamicTab.isNullOrEmpty().not()) {
                // Each tab is listed once, in the order it is first met.
                if (groupDynamicTabList.contains(it.designData!!.dynamicTab).not())
                    groupDynamicTabList.add(it.designData!!.dynamicTab!!)
            }
        }
        return groupDynamicTabList
    }

    /**
     * 添加新的动态项，成功返回0，失败返回负数，超出最大数量返回-100
     */
    suspend fun dynamicOptionAdd(itemBean: FormItemBean): Int {
        val parentId = itemBean.designData?.formId ?: return -1
        val belongParentId = itemBean.designData?.parentId ?: return -1
        val formModel = mFormsMap[parentId] ?: return -1
        val parentBean = formModel.mFormItemMap[belongParentId] ?: return -1
        if (CollectFormUtil.isAllowDynamicAdd(parentBean).not()) {
            return -1
        }
        val dynamicTabMax = parentBean.designAttr?.dynamicAddMax?.toIntOrNull()
        val itemList = formModel.mFormItemTree[belongParentId] ?: return -1
        val groupDynamicTabList = getDynamicTabList(itemList)
        // A missing or non-numeric dynamicAddMax gives null, which means no limit. With a max of
        // "3" and three tabs already present, nothing is added and -100 is returned.
        if ((dynamicTabMax != null) && groupDynamicTabList.size >= dynamicTabMax) {
            return -100
        }
        val dynamicTab = CollectFormUtil.generateDynamicTab(groupDynamicTabList)
        val newDynamicItemList = generateNewDynamicItemList(itemList, dynamicTab)
        if (newDynamicItemList.isEmpty()) {
            return -2
        }
        // The clicked item must be in both the flat list and its group's tree list. The new items
        // go directly after it in each.
        val listIndex = formModel.mFormItemList.indexOf(itemBean)
        if (listIndex < 0) {
            return -3
        }
        val treeListIndex = itemList.indexOf(itemBean)
        if (treeListIndex < 0) {
            return -5
        }
        val addListRet =
            addNewDynamicItemList(parentId, belongParentId, listIndex + 1, treeListIndex + 1,
                newDynamicItemList)
        if (addListRet < 0) {
            return -4
        }
        val addTabFormRet = dynamicOptionForm(itemBean, newDynamicItemList, dynamicTab)
        if (addTabFormRet < 0) {
            return -12
        }
        // Enable states are recomputed only after every insertion has succeeded. Any error code
        // returns before this call.
        refreshEnableItems()
        return 0
    }

    /**
     * 为新动态项中的group-box控件递归生成子项，表单不存在返回-1，否则返回0
     */
    suspend fun dynamicOptionForm(
        itemBean: FormItemBean,
        newDynamicItemList: List<FormItemBean>,
        newTab: String
    ): Int {
        val formId = itemBean.designData?.formId ?: return -1
        val formModel = mFormsMap[formId] ?: return -1
        newDynamicItemList.forEach { item ->
            if (item.designData!!.selectedControlType == "group-box"
                && !item.designData!!.identifier.isNullOrEmpty()) {
                val itemList = formModel.mFormItemTree[item.designData!!.stOriginalIdentifier]
                if (itemList != null) {
                    val newList = generateNewDynamicItemLists(
                        itemList,
                        newTab,
                        item.designData!!.identifier!!
                    )
                    if (newList.isNotEmpty()) {
                        // 将新列表添加到树形结构中
                        formModel.mFormItemTree[newList[0].designData!!.parentId!!] = ArrayList<FormItemBean>()
                        val addListRet =
                            addNewDynamicItemLists(newList[0].designData?.formId!!,
                                newList[0].designData?.parentId!!,
                                0, 0,
                                newList)
                        if (addListRet == 0) {
                            // Recurses so nested group-boxes get their own copies in the same tab.
                            // It stops when a level has no group-box or its insertion fails.
                            dynamicOptionForm(itemBean, newList, newTab)
                        }
                    }
                }
            }
        }
        // Returns 0 whenever the form exists, even if a nested insertion was skipped.
        return 0
    }

    /**
     * 删除指定的动态项控件以及子项
     */
    suspend fun dynamicOptionRemove(
        itemBean: FormItemBean
    ) {
        val parentId = itemBean.designData?.formId ?: return
        val belongParentId =itemBean.designData?.parentId ?: return
        val formModel = mFormsMap[parentId] ?: return
        val parentBean = formModel.mFormItemMap[belongParentId] ?: return
        if (CollectFormUtil.isAllowDynamicAdd(parentBean).not()) {
            return
        }
        removeDynamicItemList(parentId, belongParentId, itemBean.designData?.dynamicTab)
        refreshEnableItems()
    }

    /**
     *  判断该据是否是回显，true是回显，false是只是字段是一样的
     */
    fun isOverwriteData(formId: String, mapData: Map<String, Any?>?): Boolean {
        if (mapData == null) return false
        val formModel = mFormsMap[formId] ?: return false
        // Returns true at the first key that belongs to the form and either already has dynamic
        // tabs or is a settable, complete item. Unknown keys are ignored.
        mapData.forEach { (key, _) ->
            val itemBean = formModel.mFormItemMap[key] ?: return@forEach
            if (CollectFormUtil.isAllowDynamicAdd(itemBean)) {
                if (getDynamicTabList(formId, itemBean.designData!!.identifier!!)
                        .isNotEmpty()
                ) {
                    return true
                }
            }
            if (CollectFormUtil.isItemCanSetData(itemBean)
                && itemBean.isComplete
            ) {
                return true
            }
        }
        return false
    }

    fun getFormsRuleRelationManager(): FormsRuleRelationManager {
        return mFormsRuleRelationManager
    }

}
