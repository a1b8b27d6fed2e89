package com.dormera.scoringtool

import android.app.Application
import com.dormera.lib_dossier.app.LibDossier
import com.dormera.lib_form_collect.app.LibFormCollect
import com.dormera.lib_scoring_tool.network.RetrofitHelper

/**
 * Starts the libraries (LibDossier chains to LibFormCollect and LibScoringTool: MMKV, Utils,
 * LibMicroApi) with the app's settings, then points every server address they name at
 * AppConfig's server.
 */
class ScoringToolApp : Application() {

    override fun onCreate() {
        super.onCreate()
        LibDossier.init(this, false, AppConfig.localAPIParam, true)
        RetrofitHelper.getInstance().setBaseUrl(AppConfig.serverUrl)
        LibFormCollect.BASE_CLEVER_FORM_URL = AppConfig.serverUrl
        LibFormCollect.BASE_CLEVER_UPLOAD_FILE_URL = AppConfig.serverUrl
    }
}
