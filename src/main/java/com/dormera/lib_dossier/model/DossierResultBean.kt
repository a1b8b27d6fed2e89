package com.dormera.lib_dossier.model

/**
 * Result of a repository call: ret 0 on success, non-zero on failure; msg for the user.
 */
class DossierResultBean<T> {
    var ret: Int = 0
    var msg: String? = null
    var data: T? = null
}
