/*
 * Builds signed request parameters for the micro API. The payload is turned into JSON and then
 * AES-CBC encrypted with the key and IV from a config that LocalAPIConfigHelper decrypts with RSA.
 * It is then stamped with a timestamp and a random number and signed with SM3. getRequestData is
 * the entry point and returns the post URL with the finished map. decryptApiData reverses the
 * payload encryption with the same key and IV. The config is loaded lazily and cached in the
 * singleton.
 */
package com.dormera.lib_micro_api.core

import android.text.TextUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.dormera.lib_micro_api.LibMicroApi
import com.dormera.lib_micro_api.core.model.LocalAPIConfig
import com.dormera.lib_micro_api.core.model.MicroRequestData
import com.dormera.lib_micro_api.core.model.ParamData
import com.dormera.lib_micro_api.core.util.EncryptUtil
import com.dormera.lib_micro_api.core.util.RandomUtil
import com.dormera.lib_micro_api.core.util.SM3Utils

class APIHelper {

    companion object {
        @Volatile
        private var instance: APIHelper? = null
        /**
         * Order in which present parameter values are joined for the signature; keys missing from
         * the map are skipped, so apiReqCode, which generateParams never puts, adds nothing.
         */
        private var SIGNATURE_ORDER = arrayOf(
            "apiReqCode",
            "apiSaCode",
            "apiACode",
            "apiAVersions",
            "apiAEncryption",
            "apiKey",
            "apiTimestamp",
            "apiRandom",
            "apiData"
        )
        /**
         * Double-checked locking: the volatile field lets the second check inside synchronized see
         * an instance another thread has just published.
         */
        @JvmStatic
        fun getInstance(): APIHelper {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = APIHelper()
                    }
                }
            }
            return instance!!
        }

    }

    private var localAPIConfig: LocalAPIConfig? = null
    private val localAPIConfigHelper = LocalAPIConfigHelper(LibMicroApi.getLocalAPIParam())

    fun <T> getRequestData(paramData: ParamData<T>): MicroRequestData {
        val data = paramData.data
        // A String payload is used as is, so Gson does not wrap it in quotes again; any other
        // value is serialized to JSON.
        val jsonData = if (data is String) {
            data
        } else {
            Gson().toJson(data)
        }
        val paramMap = generateParams(paramData.apiCode, jsonData)
        // Throws if the config cannot be built or has no SAPostUrl.
        return MicroRequestData(getLocalAPIConfig()!!.SAPostUrl!!, paramMap)
    }

    private fun generateParams(
        apiACode: String,
        data: String,
        isEncryptData: Boolean = true
    ): HashMap<String, String> {
        val localAPIConfig = getLocalAPIConfig()!!
        // All four values checked there are dereferenced with !! below, so the check has to pass
        // first.
        if (isLocalAPIConfigEnable(localAPIConfig) < 0) {
            throw IllegalAccessException("localAPIConfig error")
        }

        val paramMap = hashMapOf<String, String>().apply {
            put("apiSaCode", localAPIConfig.SACode!!)//参数配置文件中的
            put("apiACode", apiACode)
            put("apiAVersions", "1.0")
            put("apiAEncryption", "1")
            put("apiData", data) //不加密的
        }

        if (isEncryptData) {
            val tempApiData = encryptApiData(
                data,
                localAPIConfig.SAAesKey!!,
                localAPIConfig.SAAesIV!!
            )
            // apiAEncryption is 1 while apiData is plain text and changes to 2 once it holds the
            // encrypted text.
            paramMap["apiAEncryption"] = "2"
            paramMap["apiData"] = tempApiData
        }

        paramMap["apiTimestamp"] = getCurTimestamp()
        paramMap["apiRandom"] = RandomUtil.getInt10().toString()
        // Computed over the map as it stands, so apiSignature is not part of its own input.
        val signature = generateApiSignature(paramMap, localAPIConfig)
        paramMap["apiSignature"] = signature
        // apiData is URL-encoded only after the signature has been computed
        val tempApiData = EncodeUtils.urlEncode(paramMap["apiData"])
        paramMap["apiData"] = tempApiData
        return paramMap
    }

    private fun getCurTimestamp(): String {
        // Local time with second precision, in year/month/day hour:minute:second form.
        return TimeUtils.millis2String(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss")
    }

    private fun generateApiSignature(
        paramMap: HashMap<String, String>,
        localAPIConfig: LocalAPIConfig
    ): String {
        //apiTimestamp + apiRandom + Token
        val readySM3Data =
            paramMap["apiTimestamp"].toString() + paramMap["apiRandom"].toString() + localAPIConfig.SAToken
        //Signature之tempToken
        val tempTokenData: String = SM3Utils.encrypt(readySM3Data.toByteArray(Charsets.UTF_8))
        LogUtils.d("tempToken:$tempTokenData")

        // For example, the joined text is apiSaCode, apiACode, "1.0", "2", the timestamp, the
        // random number and the encrypted apiData, with tempToken appended after them.
        val readySM3SignatureBuilder = StringBuilder()
        for (orderKey in SIGNATURE_ORDER) {
            if (paramMap.containsKey(orderKey)) {
                readySM3SignatureBuilder.append(paramMap[orderKey])
            }
        }
        var readySM3Signature = readySM3SignatureBuilder.toString()
        readySM3Signature += tempTokenData

        LogUtils.d("readySM3Signature:$readySM3Signature")
        val signature = SM3Utils.encrypt(readySM3Signature.toByteArray(Charsets.UTF_8))
        LogUtils.d("signature:$signature")

        return signature
    }

    /**
     * Returns -1 at the first missing field and 0 when all four are set; SAPostUrl is not checked
     * here.
     */
    private fun isLocalAPIConfigEnable(config: LocalAPIConfig): Int {
        if (config.SACode == null) return -1
        if (config.SAAesKey == null) return -1
        if (config.SAAesIV == null) return -1
        if (config.SAToken == null) return -1
        return 0
    }

    private fun encryptApiData(data: String, key: String, iv: String): String {
        // Key and IV are the UTF-8 bytes of the config strings, so the key must come to 16, 24 or
        // 32 bytes and the IV to 16 bytes for AES-CBC.
        return EncryptUtil.encryptAES(
            data,
            key.toByteArray(Charsets.UTF_8),
            "AES/CBC/PKCS5Padding",
            iv.toByteArray(Charsets.UTF_8)
        )
    }

    fun decryptApiData(data: String?): String {
        // Null or empty input returns an empty string before the config is touched.
        if (TextUtils.isEmpty(data)) return ""
        return EncryptUtil.decryptAES(
            data!!,
            getLocalAPIConfig()!!.SAAesKey!!.toByteArray(Charsets.UTF_8),
            "AES/CBC/PKCS5Padding",
            getLocalAPIConfig()!!.SAAesIV!!.toByteArray(Charsets.UTF_8)
        )

    }

    /**
     * Reads SACode from the cached config, loading it on first access.
     */
    val sACode: String?
        get() = getLocalAPIConfig()?.SACode

    /**
     * Only a non-null result is cached; while it stays null, each call repeats the RSA decryption
     * and parsing.
     */
    private fun getLocalAPIConfig(): LocalAPIConfig? {
        if (localAPIConfig == null) {
            localAPIConfig = localAPIConfigHelper.getLocalAPIConfig()
        }
        return localAPIConfig
    }

}
