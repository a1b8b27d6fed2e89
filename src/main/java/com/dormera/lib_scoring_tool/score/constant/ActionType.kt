/*
 * Integer action codes telling the scoring screen whether to score or show details.
 */
package com.dormera.lib_scoring_tool.score.constant

object ActionType {

    //去评分，详细页面
    const val ACTION_TYPE_TO_SCORE_DETAIL = 1

    //去评分
    const val ACTION_TYPE_TO_SCORE = 0
}
