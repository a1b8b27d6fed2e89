/*
 * Turns a LocalAPIParam into a LocalAPIConfig by RSA-decrypting its config string with its public
 * key and parsing the resulting JSON with Gson; each call decrypts anew, so APIHelper caches the
 * result.
 */
package com.dormera.lib_micro_api.core

import com.google.gson.Gson
import com.dormera.lib_micro_api.core.model.LocalAPIConfig
import com.dormera.lib_micro_api.core.util.EncryptUtil

class LocalAPIConfigHelper(private val localAPIParam: LocalAPIParam) {
    fun getLocalAPIConfig(): LocalAPIConfig {
        val configData = EncryptUtil.decryptRSA(localAPIParam.config, localAPIParam.rsaPublicKey)
        return Gson().fromJson(configData, LocalAPIConfig::class.java)
    }
}
