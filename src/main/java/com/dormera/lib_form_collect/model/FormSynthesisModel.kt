/*
 * Builds the collect form's item model from a FormData and its design list, once, in the
 * constructor. Design entries are filtered and wrapped in item beans by control type. They are
 * then indexed three ways: an ordered list, a map by identifier, and a tree from each group-box
 * identifier to its child items. Groups that allow dynamic add then get an extra option item
 * spliced into both the list and the tree. A separate pair of maps holds per-identifier backups of
 * item values together with their beans.
 */
package com.dormera.lib_form_collect.model

import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.core.filter.FormItemFilterFactory
import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.core.rule.CollectFormRuleFactory
import com.dormera.lib_form_collect.model.form_item.CheckBoxFormItemBean
import com.dormera.lib_form_collect.model.form_item.CommonGroupFormItemBean
import com.dormera.lib_form_collect.model.form_item.FormGroupBoxItem
import com.dormera.lib_form_collect.model.form_item.MultiGroupFormItemBean
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.core.model.DataValueWithUnit
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

/**
 * 采集表合成模型
 * 通过 formData 与 formDesignList 合成表单项数据
 */
class FormSynthesisModel(val formData: FormData, formDesignList: List<FormDesignData>) {

    // 表单项列表
    val mFormItemList = arrayListOf<FormItemBean>()

    // 表单项列表（便于查找）
    // 主键为：identifier
    val mFormItemMap: ConcurrentHashMap<String, FormItemBean> = ConcurrentHashMap()

    // 表单项树结构
    // 主键 group-box 的 identifier
    // 值为 group-box 所属的表单项列表
    val mFormItemTree: ConcurrentHashMap<String, ArrayList<FormItemBean>> = ConcurrentHashMap()
    /**
     * Filled during generation with one rule model for each item that
     * CollectFormUtil.generateItemRuleModel returns non-null for.
     */
    val mItemRuleModelList: ArrayList<ItemRuleModel> = arrayListOf()

    /**
     * The value map and the bean map are always written and removed together under the same
     * identifier key.
     */
    private val mItemDataBackUpMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mItemBackUpMap: ConcurrentHashMap<String, FormItemBean> = ConcurrentHashMap()
    val mBackUpDynamicTabs: ConcurrentHashMap<String, List<String>> = ConcurrentHashMap()

    /**
     * Created once from the form ID at construction and never rebuilt by generateData.
     */
    val mCustomFormRuleList : List<CollectFormCustomRule> = CollectFormRuleFactory.create(formData.formId)

    /**
     * This block must stay below the property initializers, because Kotlin runs them in
     * declaration order and generateData fills those collections.
     */
    init {
        generateData(formDesignList)
    }

    private fun generateData(srcFormDesignList: List<FormDesignData>, isRefreshDataMap: Boolean = false) {
        mFormItemList.clear()
        mFormItemMap.clear()
        mItemRuleModelList.clear()

        // Only the filtered list is used, so design entries dropped by the "collect" filter get no
        // bean, map entry or tree node.
        val formDesignList = FormItemFilterFactory.create("collect").filter(srcFormDesignList)

        for (formDesignData in formDesignList) {
            // Entries without an identifier are skipped entirely, so they appear in neither the
            // list nor the map.
            if (formDesignData.identifier == null) continue
            val formItemData = when {
                formDesignData.selectedControlType == "checkbox" -> {
                    CheckBoxFormItemBean(formDesignData)
                }

                // Identifiers containing "fcmi" become MultiGroupFormItemBean; every other
                // group-box becomes CommonGroupFormItemBean.
                formDesignData.selectedControlType == "group-box" -> {
                    if (formDesignData.identifier?.contains("fcmi") == true) {
                        MultiGroupFormItemBean(formDesignData)
                    } else {
                        CommonGroupFormItemBean(formDesignData)
                    }
                }
                else -> {
                    FormItemBean(formDesignData)
                }
            }

            // Side effect on the shared formData: this item's desc becomes the form's small icon
            // URL.
            if (formItemData.designData?.identifier == "fc_form_icon") {
                formData.stFormSmallIconUrl = formItemData.designData?.desc
            }

            //设置数据默认值
            CollectFormUtil.setItemDefaultValue(formItemData)

            // 处理树数据
            if (formItemData.designData?.identifier == "fcrt_item") {
                // If several entries carry this identifier, the last one processed wins.
                formData.rootFormItemBean = formItemData
            }

            mFormItemList.add(formItemData)

            // With duplicate identifiers both beans stay in the list, but the map keeps only the
            // later one.
            formItemData.designData?.identifier?.let {
                mFormItemMap[it] = formItemData
            }

            CollectFormUtil.generateItemRuleModel(formItemData)?.let {
                mItemRuleModelList.add(it)
            }
        }

        LogUtils.d("mFormItemList.size:${mFormItemList.size}")

        // The tree is built only after the list is complete, and the dynamic option step below
        // reads that tree.
        generateFormItemTree()

        //动态新增选项项
        generateDynamicOptionItem()
    }

    /**
     * Example: a group whose children sit at list indices 3, 4 and 5 gets its option item inserted
     * at index 6, and later items shift down by one.
     */
    private fun generateDynamicOptionItem() {
        for (entry in mFormItemTree.entries) {
            val groupItem = mFormItemMap[entry.key] ?: continue
            if (!CollectFormUtil.isAllowDynamicAdd(groupItem)) continue

            // Groups with no children are skipped, since there is no last child to insert after.
            if (entry.value.isEmpty()) continue

            val optionItem = CollectFormUtil.createDynamicOptionItem(this, entry.key)
            optionItem.designAttr?.isOpenDynamicAddOption = true

            val lastValue = entry.value[entry.value.size - 1] //当前group最后一个选项
            var index = mFormItemList.indexOf(lastValue)

            if (index < 0) continue

            ++index

            mFormItemList.add(index, optionItem)
            mFormItemMap[optionItem.designData!!.identifier!!] = optionItem

            entry.value.add(optionItem)
        }
    }

    private fun logCustomGroup(itemBean: FormItemBean) {
        if (TextUtils.isEmpty(itemBean.designData?.customGroup)) return

        Log.d(
            "logCustomGroup",
            "identifier:${itemBean.designData?.identifier}, name:${itemBean.designData?.nameZh}, customGroup:${itemBean.designData?.customGroup}"
        )
    }


    //记录组件备份数据


    /**
     * 保存备份数据
     *
     */
    fun putBackUpData(data: Any, itemBean: FormItemBean) {
        // Items without an identifier are not backed up.
        val identifier = itemBean.designData?.identifier ?: return

        // Stores the new instance from copy() instead of the live value object.
        if (data is DataValueWithUnit) {
            //深拷贝存储
            mItemDataBackUpMap[identifier] = data.copy()
        } else {
            mItemDataBackUpMap[identifier] = data
        }
        mItemBackUpMap[identifier] = itemBean
    }

    /**
     * 获取备份数据
     *
     */
    fun getBackUpData(identifier: String?): FCBackUpBean? {
        // Returns null unless both the value map and the bean map hold the identifier.
        identifier ?: return null
        val data = mItemDataBackUpMap[identifier] ?: return null
        val formItem = mItemBackUpMap[identifier] ?: return null

        return FCBackUpBean(data, formItem)
    }

    /**
     * 清除备份数据
     *
     */
    fun backUpDataClear() {
        mItemDataBackUpMap.clear()
        mItemBackUpMap.clear()
    }

    /**
     * Exposes the live map itself, so changes made through it affect the backups directly.
     */
    val itemDataBackUpMap: ConcurrentHashMap<String, Any>
        get() = mItemDataBackUpMap

    fun backUpRemove(identifier: String?) {
        identifier ?: return
        mItemDataBackUpMap.remove(identifier)
        mItemBackUpMap.remove(identifier)
    }

    fun backUpContainsKey(identifier: String?): Boolean {
        identifier ?: return false
        // Checking only the value map is enough, because put and remove always change both maps
        // together.
        return mItemDataBackUpMap.containsKey(identifier)
    }

    /**
     * 记录组件备份数据
     *
     */
    private fun generateDataBackUpMap() {
        // Backups are rebuilt from scratch, so identifiers backed up earlier but no longer
        // settable are dropped.
        backUpDataClear()

        for (formItem in mFormItemList) {
            if (!CollectFormUtil.isItemCanSetData(formItem)) continue

            // dataType 0 backs up data, and 1 backs up dataWithUnit, skipping the item when that
            // is null; any other dataType is not backed up.
            when (formItem.dataType) {
                0 -> {
                    putBackUpData(formItem.data, formItem)
                }

                1 -> {
                    putBackUpData(formItem.dataWithUnit ?: continue, formItem)
                }
            }
        }
    }

    fun isHaveItemRule(identifier: String): Boolean {
        // Linear scan, so the cost grows with the number of rule models.
        for (model in mItemRuleModelList) {
            if (model.identifier == identifier) {
                return true
            }
        }

        return false
    }

    private fun generateFormItemTree() {
        mFormItemTree.clear()
        // Pre-seeds the root key so top-level items whose parentId is "fcrt_item" can attach.
        mFormItemTree["fcrt_item"] = arrayListOf()

        // Single pass in list order: a child attaches only if its group-box appeared earlier in
        // the list, or its parent is the root key.
        for (index in 0 until mFormItemList.size) {
            val formItem = mFormItemList[index]

            if (formItem is FormGroupBoxItem) {
                // 新增 group-box 的树节点
                if (!mFormItemTree.containsKey(formItem.designData!!.identifier!!)) {
                    mFormItemTree[formItem.designData!!.identifier!!] = arrayListOf()
                }
            }

            // 挂到父节点下
            if (formItem.designData!!.parentId != null
                && mFormItemTree.containsKey(formItem.designData!!.parentId)
            ) {
                // Items whose parentId matches no known node are left out of the tree but stay in
                // the list and map.
                mFormItemTree[formItem.designData!!.parentId]?.add(formItem)
            }
        }
    }
}
