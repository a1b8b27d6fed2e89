/*
 * Serializable holder for an identity plus two string lists.
 */
package com.dormera.lib_scoring_tool.model

import java.io.Serializable

class AuthCodeBean : Serializable {
    var identity: String? = null

    var moduleAuth = ArrayList<String>()
    var scoreFormIds = ArrayList<String>()

}
