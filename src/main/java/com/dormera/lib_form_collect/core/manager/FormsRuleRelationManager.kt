/*
 * Keeps a reverse index from a depended-on control, keyed "formId_identifier", to the
 * ItemRuleModel items whose rules point at it. putRelation registers a model under each rule's
 * target and removeRelation undoes that. getRelation lets a change to one control find the items
 * whose rules must be re-evaluated.
 */
package com.dormera.lib_form_collect.core.manager

import android.text.TextUtils

import com.dormera.lib_form_collect.model.ItemRuleModel
import com.dormera.lib_scoring_tool.core.model.FormRuleModel
import com.dormera.lib_scoring_tool.model.FormItemBean

import java.util.concurrent.ConcurrentHashMap

/**
 * 表单规则指向关联关系管理
 */
class FormsRuleRelationManager {

    /**
     * 正在监听中的规则 key为dependFormId_dependControlIdentifier
     */
    private val mRuleModelMap = ConcurrentHashMap<String, ArrayList<ItemRuleModel>>()

    /**
     * 放入监听事件
     */
    fun putRelation(list: List<ItemRuleModel>) {
        list.forEach { model ->
            putRelation(model)
        }
    }

    /**
     * 放入监听事件
     */
    fun putRelation(model: ItemRuleModel) {
        val ruleModels: List<FormRuleModel>? = model.ruleList
        // A null ruleList registers nothing, and rules without a depended-on identifier cannot be
        // keyed, so they are skipped.
        ruleModels?.forEach { ruleModel ->
            // 判断依赖组件是否存在,需要有唯一标识(identifier)才可关联,否则无效
            if (TextUtils.isEmpty(ruleModel.dependControlIdentifier))
                return@forEach

            // 依赖
            val key = getMapKey(
                ruleModel.dependFormId.toString(),
                ruleModel.dependControlIdentifier!!
            )
            // A model with two rules aimed at the same control is added to that key's list twice.
            if (!mRuleModelMap.containsKey(key)) {
                mRuleModelMap[key] = ArrayList()
            }
            mRuleModelMap[key]?.add(model)
        }
    }

    /**
     * 移除监听事件(不关心规则指向组件的之后)
     */
    fun removeRelation(model: ItemRuleModel) {
        val ruleModels: List<FormRuleModel>? = model.ruleList
        ruleModels?.forEach { ruleModel ->
            // 关联关系不存在,无需删除
            if (TextUtils.isEmpty(ruleModel.dependControlIdentifier))
                return@forEach

            // 依赖
            val key = getMapKey(
                ruleModel.dependFormId.toString(),
                ruleModel.dependControlIdentifier!!
            )
            if (!mRuleModelMap.containsKey(key))
                return@forEach

            // ArrayList.remove drops only the first matching entry, and the list stays in the map
            // even when it becomes empty.
            mRuleModelMap[key]?.remove(model)
        }
    }

    /**
     * 通过被依赖的formId与Identifier获取依赖关系
     */
    fun getRelation(formId: String?, identifier: String?): List<ItemRuleModel>? {
        if (formId == null)
            return null
        if (identifier == null)
            return null
        // Returns the stored list itself rather than a copy, or null when nothing depends on that
        // control.
        return mRuleModelMap[getMapKey(formId, identifier)]
    }

    /**
     * 获取依赖关系
     */
    fun getRelation(itemBean: FormItemBean): List<ItemRuleModel>? {
        val formId = itemBean.designData?.formId ?: return null
        val identifier = itemBean.designData?.identifier ?: return null
        return mRuleModelMap[getMapKey(formId, identifier)]
    }

    /**
     * For example, formId "3" and identifier "age" give the key "3_age".
     */
    private fun getMapKey(formId: String, identifier: String): String {
        return "${formId}_${identifier}"
    }


}
