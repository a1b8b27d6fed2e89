package com.dormera.lib_scoring_tool.network.exception

/**
 * 未登陆异常
 */
class UnLoginException(msg: String = "un login") : Exception(msg)
