package com.dormera.lib_scoring_tool.network

/**
 * The form server's answer: `code` is "OK" on success, `data` the payload, `edition` the version
 * of a form design. dataState and exception are set by BaseRepository, not by the server.
 */
class HttpResponse<T> {
    var code: String? = null
    var message: String? = null
    var edition: String? = null
    var data: T? = null

    var dataState: DataState? = null
    var exception: Throwable? = null
}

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
