/*
 * Bundles the visible layer numbers, form items, and total and maximum scores kept as strings.
 */
package com.dormera.lib_scoring_tool.model

data class ScoreDetailQuestionsModel(
    val showLayerList: List<Int>,
    val itemList: ArrayList<FormItemBean>,
    val totalScore:String,
    val totalMaxScore:String
)
