/*
 * Carries the server's error code alongside the message given to Exception.
 */
package com.dormera.lib_scoring_tool.network

class ApiException(
    val code: String?,
    private val msg: String
) : Exception(msg)
