/*
 * Mutable holder of eight nullable string fields; each stays null until a caller assigns it.
 */
package com.dormera.lib_scoring_tool.model.request

class ScoreRequestData {
    var entityId: String? = null
    var formId: String? = null
    var dataJson: String? = null
    var score: String? = null
    var stData: String? = null
    var formData: String? = null
    var account: String? = null
    var saCode: String? = null
}
