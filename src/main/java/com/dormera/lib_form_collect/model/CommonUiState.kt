/*
 * UI state is Start, Success carrying an int, or Error with a code and a message.
 */
package com.dormera.lib_form_collect.model

sealed class CommonUiState{
    object Start : CommonUiState()
    data class Success(val data : Int): CommonUiState()
    data class Error(val code : Int,val msg : String): CommonUiState()
}
