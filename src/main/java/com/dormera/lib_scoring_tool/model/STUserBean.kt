/*
 * Holds a username, user info object and session id, all initially null.
 */
package com.dormera.lib_scoring_tool.model

class STUserBean {

    var username: String? = null
    var userinfo: Userinfo? = null
    var _sessionId: String? = null
}
