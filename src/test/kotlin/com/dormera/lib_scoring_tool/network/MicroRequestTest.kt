/*
 * Sends micro-API requests through BaseRepository.executeMicroRequest into a MicroStateLiveData
 * and records which observer callback fires. A known code's answer reaches onDataChange and
 * updates the patients held by StandIn.server, while an unknown code reaches onError.
 */
package com.dormera.lib_scoring_tool.network

import android.os.Looper
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.scoringtool.StandIn
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MicroRequestTest {

    @Test
    fun microRequestReachesTheGatewayAndAnErrAnswerReachesOnError() {
        val server = StandIn.server
        // Each callback appends a tagged entry, so both the kind and the order of deliveries are
        // checked.
        val seen = mutableListOf<String>()
        val liveData = MicroStateLiveData<String>()
        liveData.observeForever(object : MicroStateObserver<String>() {
            override fun onDataChange(data: String?) {
                seen += "data:$data"
            }

            override fun onError(e: Throwable) {
                seen += "error:${e.message}"
            }
        })
        val repository = object : BaseRepository() {}
        val stData = """{"uid":"u1","STPatientId":"P1","STAName":"张三"}"""

        runBlocking {
            repository.executeMicroRequest("A00013", Gson().toJson(mapOf("account" to "a", "stData" to stData)), String::class.java, liveData)
        }
        // The main looper is idled after each request so anything posted to the main thread
        // reaches the observer before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("data:ok"), seen)
        // The stData sent with A00013 is stored under its STPatientId with the name kept.
        assertEquals("张三", (server.kind("patients")["P1"] as JsonObject)["STAName"].asString)

        runBlocking { repository.executeMicroRequest("A09999", "{}", String::class.java, liveData) }
        shadowOf(Looper.getMainLooper()).idle()

        // The error message names the unknown code.
        assertEquals("error:未知的接口 A09999", seen.last())
    }
}
