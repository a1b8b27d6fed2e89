package com.dormera.scoringtool

import java.net.URL
import standin.server.MicroGateway
import standin.server.StandInServer

/** The stand-in server of this test run, on AppConfig's address, started once. */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer(MicroGateway(AppConfig.SA_CODE, AppConfig.SA_TOKEN, AppConfig.SA_AES_KEY, AppConfig.SA_AES_IV))
            .apply { start(URL(AppConfig.serverUrl).port) }
    }
}
