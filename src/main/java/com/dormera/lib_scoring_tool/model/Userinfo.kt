/*
 * Holds the signed-in user's profile fields; each is a nullable String that stays null unless set.
 */
package com.dormera.lib_scoring_tool.model

/**
 * The signed-in user's details inside STUserBean.
 */
class Userinfo {
    var id: String? = null
    var account: String? = null
    var name: String? = null
    var uuName: String? = null
    var mobile: String? = null
    var email: String? = null
    var uuCode: String? = null
    var department: String? = null
}
