/*
 * A group-box item whose score and maximum score are totals over its child items, recursing into
 * nested score groups. getData recomputes and stores the score on every call. getMaxScore computes
 * the maximum only while the stored value is not positive, then keeps it. Children come from
 * addTreeItem or setTreeItems.
 */
package com.dormera.lib_scoring_tool.model

import com.dormera.lib_scoring_tool.core.model.FormDesignData

class CommonGroupScoreItemBean(
    designData: FormDesignData? = null,
    data: FormItemData = FormItemData(),
    itemState: FormItemBean.FormItemState = FormItemBean.FormItemState(),
) :
    FormItemBean(designData, data, itemState), ScoreGroupBoxItem {

    private val mTreeItemList = ArrayList<FormItemBean>()


    override fun copy(): FormItemBean {
        return CommonGroupScoreItemBean(
            designData?.copy(),
            mData.copy(),
            itemState.copy()
        ).apply {
            // Only the list is copied, so the copy shares its child item objects with the
            // original.
            setTreeItems(this@CommonGroupScoreItemBean.mTreeItemList)
        }
    }

    /**
     * Groups match on identifier alone, so two groups with null identifiers are treated as equal.
     */
    override fun designItemEqual(itemBean: FormItemBean): Boolean {
        if (itemBean !is CommonGroupScoreItemBean) {
            return false
        }
        if (designData?.identifier != itemBean.designData?.identifier) {
            return false
        }
        return true
    }

    /**
     * Each read also overwrites the stored data with a fresh total.
     */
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
        // Once a positive maximum is stored it is reused, while a group totalling 0 recomputes on
        // every call. Children with maxima 5 and 3 plus one unscored leaf give 8.
        if (super.getMaxScore() > 0) {
            return
        }
        var tmpScore = 0
        for (item in mTreeItemList) {
            var itemTmpScore: Int
            // Nested groups are counted even when marked unscored, unlike leaf items.
            if (item is ScoreGroupBoxItem) {
                if (item.getMaxScore() <= 0) {
                    item.generateMaxScore()
                }
                itemTmpScore = item.getMaxScore()
            } else if (item.itemState.isUnScore) {
                continue
            } else {
                itemTmpScore = item.getMaxScore()
            }
            tmpScore += itemTmpScore
        }
        setMaxScore(tmpScore)
    }

    override fun generateScore() {
        var tmpScore = 0
        for (item in mTreeItemList) {
            if (item is ScoreGroupBoxItem) {
                // For a nested CommonGroupScoreItemBean, the getData call below recomputes its
                // score again before it is added.
                item.generateScore()
            } else if (item.itemState.isUnScore) {
                continue
            }
            // Non-numeric child data is skipped and a negative answer scores 0, as in the total.
            // Example: children "3", "", "-1" and "2" give "5".
            tmpScore += (item.getData().toIntOrNull() ?: continue).coerceAtLeast(0)
        }
        setData(tmpScore.toString())
    }

    /**
     * True if any leaf anywhere below is scored; nested groups count only through their own
     * children.
     */
    override fun isHaveScoreItem(): Boolean {
        for (itemBean in mTreeItemList) {
            if (itemBean is ScoreGroupBoxItem) {
                if (itemBean.isHaveScoreItem()) {
                    return true
                }
                continue
            }
            if (!itemBean.itemState.isUnScore) {
                return true
            }
        }
        return false
    }

    /**
     * A group is always complete, whatever the state of its children.
     */
    override fun isComplete(): Boolean {
        return true
    }
}
