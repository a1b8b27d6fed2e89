/*
 * Splits a flat list of FormDesignData into question items, result items and the form-info item by
 * walking parent links. setFormDesignData resets all state and seeds one root identifier per
 * group. It then adds each item to the group whose registered identifiers contain its parentId.
 */
package com.dormera.lib_scoring_tool.core.form.helper

import android.text.TextUtils
import com.dormera.lib_scoring_tool.core.model.FormControlModel
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.core.util.FormIdentifierUtil

/**
 * FileName: ItemFormDesignHelper
 * Description: Item表单业务实现
 */
class ItemFormDesignHelper : FormDesignHelper {

    private var mFormInfoItem: FormDesignData? = null

    private val mQuestionItems = ArrayList<FormDesignData>()
    private val mResultItems = ArrayList<FormDesignData>()

    private val mQuestionIdentifierMap = HashMap<String, String>()
    private val mResultIdentifierMap = HashMap<String, String>()

    override fun setFormDesignData(model: FormControlModel) {
        mFormInfoItem = null
        mQuestionItems.clear()
        mResultItems.clear()
        initIdentifierMap()
        model.formDesignDataList.forEach {
            if (it.identifier == null) {
                return@forEach
            }
            // An item is registered even when ignored, so its children still join the group.
            // Parents must come before children in the list: e.g. q1 (parent item_2) followed by
            // q1a (parent q1) both land in questions, but if q1a comes first it falls through.
            if (!TextUtils.isEmpty(mQuestionIdentifierMap[it.parentId])) {
                mQuestionIdentifierMap[it.identifier!!] = it.parentId!!
                if (!isQuestionIgnore(it)) {
                    mQuestionItems.add(it)
                }
            } else if (!TextUtils.isEmpty(mResultIdentifierMap[it.parentId])) {
                mResultIdentifierMap[it.identifier!!] = it.parentId!!
                if (!isResultIgnore(it)) {
                    mResultItems.add(it)
                }
            } else {
                // Items under neither root are dropped unless their identifier is "item".
                if (it.identifier == "item") {
                    mFormInfoItem = it
                }
            }
        }
    }

    /**
     * Returns the live list, which the next setFormDesignData clears.
     */
    override fun getQuestionItems(): List<FormDesignData> = mQuestionItems

    override fun getResultItems(): List<FormDesignData> = mResultItems

    override fun getFormInfoItem(): FormDesignData? = mFormInfoItem

    private fun isQuestionIgnore(item: FormDesignData): Boolean {
        return FormIdentifierUtil.isDesignDataQuestionIgnore(item)
    }

    private fun isResultIgnore(item: FormDesignData): Boolean {
        return FormIdentifierUtil.isDesignDataResultIgnore(item)
    }

    private fun initIdentifierMap() {
        mQuestionIdentifierMap.clear()
        mResultIdentifierMap.clear()

        mQuestionIdentifierMap["item_2"] = "item"
        mResultIdentifierMap["item_3"] = "item"
    }
}
