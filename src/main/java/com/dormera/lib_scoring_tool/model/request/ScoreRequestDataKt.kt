/*
 * Converts STInfoData to JSON via a new Gson; empty-string defaults still appear.
 */
@file:JvmName("ScoreRequestDataKt")

package com.dormera.lib_scoring_tool.model.request

import com.google.gson.Gson

fun STInfoData.toJson(): String = Gson().toJson(this)
