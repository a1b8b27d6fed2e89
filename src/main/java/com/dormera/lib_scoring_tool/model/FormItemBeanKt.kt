/*
 * Sets maxScore to the largest integer option value, or to 0 for unscored items or missing
 * options.
 */
package com.dormera.lib_scoring_tool.model

/**
 * 生成最大分
 */
fun FormItemBean.generateMaxScore() {
    if(itemState.isUnScore) {
        setMaxScore(0)
        return
    }
    if (designAttr?.options == null) {
        setMaxScore(0)
        return
    }
    var maxScore = 0
    designAttr?.options!!.forEach {
        // Non-numeric values are skipped, so options 2, 5 and x give 5.
        val item = it.value?.toIntOrNull()
        if (item != null && item > maxScore) {
            maxScore = item
        }
    }
    setMaxScore(maxScore)
}
