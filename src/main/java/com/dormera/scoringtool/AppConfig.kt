package com.dormera.scoringtool

import android.util.Base64
import com.dormera.lib_micro_api.core.LocalAPIParam
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.security.KeyPairGenerator
import javax.crypto.Cipher

/**
 * The app's settings: the address of its servers and the micro API gateway's config.
 * Every server address the libraries use is taken from [serverUrl], which points at this machine
 * unless the system property `scoringtool.server` names another.
 */
object AppConfig {

    val serverUrl: String = System.getProperty("scoringtool.server") ?: "http://127.0.0.1:8091"

    /** The micro API gateway: one form-POST URL, under the same server. */
    val microApiUrl: String get() = "$serverUrl/MicroApi/Post"

    const val SA_CODE = "SA_LOCAL"
    const val SA_TOKEN = "local-gateway-token"
    const val SA_AES_KEY = "LocalAesKey16chr"
    const val SA_AES_IV = "LocalAesIv16char"

    /** The online and offline test users are told apart by this; this build has the offline one. */
    fun isUseOnlineConfig(): Boolean = false

    /** The gateway config as lib_micro_api reads it, sealed with a key pair made for this run. */
    val localAPIParam: LocalAPIParam by lazy {
        buildLocalAPIParam(
            mapOf(
                "SACode" to SA_CODE, "SAToken" to SA_TOKEN, "SAAesKey" to SA_AES_KEY,
                "SAAesIV" to SA_AES_IV, "SAPostUrl" to microApiUrl
            )
        )
    }

    /**
     * Encrypts the config JSON with a new RSA-2048 private key, in PKCS#1 blocks of at most 245
     * bytes, as LocalAPIConfigHelper decrypts it with the public key. The private key is not kept.
     */
    fun buildLocalAPIParam(config: Map<String, String>): LocalAPIParam {
        val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.private)
        val plain = Gson().toJson(config).toByteArray(Charsets.UTF_8)
        val sealed = ByteArrayOutputStream()
        for (i in plain.indices step 245) {
            sealed.write(cipher.doFinal(plain, i, minOf(245, plain.size - i)))
        }
        return LocalAPIParam(
            Base64.encodeToString(sealed.toByteArray(), Base64.NO_WRAP),
            Base64.encodeToString(keyPair.public.encoded, Base64.NO_WRAP)
        )
    }
}
