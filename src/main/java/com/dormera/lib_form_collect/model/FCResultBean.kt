package com.dormera.lib_form_collect.model

/**
 * A result handed from the form repository to its callers: ret 0 is success, below 0 an error
 * with its msg.
 */
class FCResultBean<T> {
    var ret: Int = 0
    var data: T? = null
    var msg: String? = null
}
