/*
 * Holds a session id and user name, both empty by default.
 */
package com.dormera.lib_scoring_tool.network

class DossierTokenEntity {
    var _sessionId: String = ""
    var username: String = ""
}
