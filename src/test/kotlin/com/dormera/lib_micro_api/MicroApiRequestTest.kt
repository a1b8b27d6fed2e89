/*
 * Checks that APIHelper, set up by LibMicroApi.init from AppConfig.localAPIParam, builds requests
 * that MicroGateway, given the same code, token, key and IV, opens back into the original code and
 * JSON. It also checks that a configuration lacking a required key makes getRequestData throw.
 */
package com.dormera.lib_micro_api

import com.dormera.lib_micro_api.core.APIHelper
import com.dormera.lib_micro_api.core.model.ParamData
import com.dormera.scoringtool.AppConfig
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.MicroGateway

@RunWith(RobolectricTestRunner::class)
class MicroApiRequestTest {

    /**
     * Built from the same four AppConfig values the app uses, so its open and seal pair with the
     * app's request building and decrypting.
     */
    private val gateway = MicroGateway(AppConfig.SA_CODE, AppConfig.SA_TOKEN, AppConfig.SA_AES_KEY, AppConfig.SA_AES_IV)

    @Test
    fun requestBuiltFromTheAppsConfigDecryptsAndVerifiesOnTheGateway() {
        LibMicroApi.init(RuntimeEnvironment.getApplication(), false, AppConfig.localAPIParam)
        val data = mapOf("account" to "张三", "stData" to "{\"uid\":\"1\"}")

        val request = APIHelper().getRequestData(ParamData("A00013", data))

        assertEquals(AppConfig.microApiUrl, request.apiUrl)
        val opened = gateway.open(request.params)
        assertEquals("A00013", opened.code)
        assertEquals(data, Gson().fromJson(opened.json, Map::class.java))
        // Changing apiTimestamp after the request was built makes open throw, so the timestamp is
        // covered by the request's check.
        val tampered = HashMap(request.params).apply { put("apiTimestamp", "2000/01/01 00:00:00") }
        assertThrows(MicroGateway.GatewayException::class.java) { gateway.open(tampered) }
        // The reverse direction: a payload sealed by the gateway decrypts in APIHelper back to the
        // same JSON.
        assertEquals("{\"ok\":1}", APIHelper().decryptApiData(gateway.seal("{\"ok\":1}")))
    }

    @Test
    fun configMissingARequiredKeyFailsAsTheCodeSays() {
        // SAToken is left out of this map while the other four keys are present, and
        // getRequestData then throws IllegalAccessException with the message checked below.
        val config = mapOf("SACode" to "SA", "SAAesKey" to AppConfig.SA_AES_KEY, "SAAesIV" to AppConfig.SA_AES_IV, "SAPostUrl" to "x")
        LibMicroApi.init(RuntimeEnvironment.getApplication(), false, AppConfig.buildLocalAPIParam(config))

        val error = assertThrows(IllegalAccessException::class.java) { APIHelper().getRequestData(ParamData("A00013", "{}")) }

        assertEquals("localAPIConfig error", error.message)
    }
}
