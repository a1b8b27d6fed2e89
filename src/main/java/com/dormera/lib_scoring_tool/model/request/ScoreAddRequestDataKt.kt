/*
 * Converts ScoreAddRequestData and STData to JSON, with a new Gson each call.
 */
@file:JvmName("ScoreAddRequestDataKt")

package com.dormera.lib_scoring_tool.model.request

import com.google.gson.Gson

fun ScoreAddRequestData.toJson(): String = Gson().toJson(this)

fun STData.toJson(): String = Gson().toJson(this)
