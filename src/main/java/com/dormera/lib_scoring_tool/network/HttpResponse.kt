package com.dormera.lib_scoring_tool.network

const val ERROR_NET_CODE: String = "4003"

/**
 * Runs bloc only when no exception is recorded. It returns the same response so catchException can
 * follow.
 */
fun <T> HttpResponse<T>.next(bloc: (HttpResponse<T>) -> Unit): HttpResponse<T> {
    if (exception == null) {
        bloc(this)
    }
    return this
}

fun <T> HttpResponse<T>.catchException(bloc: (Throwable) -> Unit) {
    exception?.let { bloc(it) }
}
