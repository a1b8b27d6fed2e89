package com.dormera.lib_scoring_tool.model

/**
 * 通用返回
 */
data class CommonResult(val code: Int, val msg: String)
