/*
 * Contract for a group that takes form items one at a time or as a whole list, computes its score
 * and maximum score, and reports whether it holds a scoring item.
 */
package com.dormera.lib_scoring_tool.model

interface ScoreGroupBoxItem {

    fun addTreeItem(data: FormItemBean)
    fun setTreeItems (list:ArrayList<FormItemBean>)
    fun generateScore()
    fun generateMaxScore()
    fun isHaveScoreItem(): Boolean
}
