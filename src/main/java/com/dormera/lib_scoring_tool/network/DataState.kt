/*
 * Request stages; both state observers ignore CREATE, COMPLETED and UNKNOWN.
 */
package com.dormera.lib_scoring_tool.network

enum class DataState {
    STATE_CREATE,
    STATE_LOADING,
    STATE_SUCCESS,
    STATE_COMPLETED,
    STATE_EMPTY,
    STATE_FAILED,
    STATE_ERROR,
    STATE_UNKNOWN
}
