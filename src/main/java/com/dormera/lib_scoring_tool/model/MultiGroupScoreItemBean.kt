/*
 * A score group that totals its children's scores instead of holding an entered value. The sub
 * score list and identifier map drive completeness and design comparison. The tree list drives the
 * score, the maximum score and the scored-item check. The total is recomputed on every data read,
 * while the maximum is kept once it is positive.
 */
package com.dormera.lib_scoring_tool.model

import com.dormera.lib_scoring_tool.core.model.FormDesignData
import java.util.ArrayList
import java.util.TreeMap

class MultiGroupScoreItemBean(
    designData: FormDesignData? = null,
    data: FormItemData = FormItemData(),
    itemState: FormItemState = FormItemState(),
) : FormItemBean(designData, data, itemState), ScoreGroupBoxItem {
    private val mScoreItemList = ArrayList<FormItemBean>()
    private val mSubScoreItemMap = TreeMap<String, FormItemBean>()
    private val mTreeItemList = ArrayList<FormItemBean>()

    /**
     * Children are not copied, so the new group's lists hold the same child objects as this one.
     */
    override fun copy(): FormItemBean {
        val scoreGroupItem = MultiGroupScoreItemBean(
            designData?.copy(),
            mData.copy(),
            itemState.copy()
        )
        scoreGroupItem.setSubItems(mScoreItemList, mSubScoreItemMap)
        scoreGroupItem.setTreeItems(mTreeItemList)
        return scoreGroupItem
    }

    fun addSubScoreItem(data: FormItemBean) {
        mScoreItemList.add(data)
        // A null identifier throws here; a repeated identifier adds a second list entry but
        // replaces the map entry.
        mSubScoreItemMap[data.designData?.identifier!!] = data
    }

    fun getSubScoreList(): ArrayList<FormItemBean> {
        return mScoreItemList
    }

    fun clearSubScoreItems() {
        mScoreItemList.clear()
        mSubScoreItemMap.clear()
    }

    private fun setSubItems(list: ArrayList<FormItemBean>, map: TreeMap<String, FormItemBean>) {
        mScoreItemList.clear()
        mSubScoreItemMap.clear()
        mScoreItemList.addAll(list)
        mSubScoreItemMap.putAll(map)
    }

    /**
     * An empty sub score list counts as complete, and the group's own value is not checked.
     */
    override fun isComplete(): Boolean {
        mScoreItemList.forEach {
            if(!it.isComplete()) {
                return false
            }
        }
        return true
    }

    override fun designItemEqual(itemBean: FormItemBean): Boolean {
        if(itemBean !is MultiGroupScoreItemBean) {
            return false
        }
        if(designData?.identifier != itemBean.designData?.identifier) {
            return false
        }
        // Children must match pairwise in insertion order, so the same items in another order are
        // unequal.
        if(mScoreItemList.size != itemBean.mScoreItemList.size) {
            return false
        }
        for(i in mScoreItemList.indices) {
            if(!mScoreItemList[i].designItemEqual(itemBean.mScoreItemList[i])) {
                return false
            }
        }
        return true
    }

    override fun getData(): String {
        generateScore()
        return super.getData()
    }

    override fun getMaxScore(): Int {
        generateMaxScore()
        return super.getMaxScore()
    }

    override fun addTreeItem(data: FormItemBean) {
        mTreeItemList.add(data)
    }

    override fun setTreeItems(list: ArrayList<FormItemBean>) {
        mTreeItemList.clear()
        mTreeItemList.addAll(list)
    }

    override fun generateMaxScore() {
        // Once a positive maximum is stored, tree items added later do not change it unless
        // maxScore is set back to 0.
        if(super.getMaxScore() > 0) {
            return
        }
        var maxScore = 0
        mTreeItemList.forEach {
            // Example: a scored leaf with max 5, an unscored leaf with max 3 and a subgroup with
            // max 4 give 9, because subgroups count even when flagged unscored.
            if(it is ScoreGroupBoxItem) {
                if(it.getMaxScore() <= 0) {
                    it.generateMaxScore()
                }
                maxScore += it.getMaxScore()
            } else {
                if(!it.itemState.isUnScore) {
                    maxScore += it.getMaxScore()
                }
            }
        }
        setMaxScore(maxScore)
    }

    override fun generateScore() {
        var score = 0
        mTreeItemList.forEach {
            if(it is ScoreGroupBoxItem) {
                it.generateScore()
            } else {
                if(it.itemState.isUnScore) {
                    return@forEach
                }
            }
            // Unparsable values are skipped, so leaf values 3 and x plus a subgroup total of 4
            // give 7, and an empty tree gives 0.
            score += (it.getData().toIntOrNull() ?: return@forEach)
        }
        setData(score.toString())
    }


    /**
     * Returns true as soon as any leaf not flagged unscored is found, searching nested groups
     * recursively.
     */
    override fun isHaveScoreItem(): Boolean {
        mTreeItemList.forEach {
            if(it is ScoreGroupBoxItem) {
                if(it.isHaveScoreItem()) {
                    return true
                }
            } else {
                if(!it.itemState.isUnScore) {
                    return true
                }
            }
        }
        return false
    }
}
