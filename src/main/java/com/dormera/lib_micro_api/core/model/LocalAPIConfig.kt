/*
 * Holds nullable string settings for a local API: code, token, private key, AES key and IV, two
 * URLs and a threshold.
 */
package com.dormera.lib_micro_api.core.model

class LocalAPIConfig {
    var SACode: String? = null
    var SAToken: String? = null

    var SALocalPrivateKey: String? = null

    var SAAesKey: String? = null
    var SAAesIV: String? = null

    var SAPostUrl: String? = null
    var SAapiInfoUrl: String? = null
    var SAThreshold: String? = null
}
