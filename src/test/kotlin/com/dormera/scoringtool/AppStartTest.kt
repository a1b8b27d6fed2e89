/*
 * Checks under Robolectric that starting the application leaves MMKV usable, hands the same
 * Application instance to the three libraries as their context, and points the micro API helper,
 * the Retrofit helper and both form collection URLs at the addresses in AppConfig.
 */
package com.dormera.scoringtool

import com.dormera.lib_dossier.app.LibDossier
import com.dormera.lib_form_collect.app.LibFormCollect
import com.dormera.lib_micro_api.core.APIHelper
import com.dormera.lib_micro_api.core.model.ParamData
import com.dormera.lib_scoring_tool.app.LibScoringTool
import com.dormera.lib_scoring_tool.network.RetrofitHelper
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startUpLeavesMmkvTheLibrariesAndTheApiSettingsReady() {
        // The test runner creates the app class named in the manifest, so start-up code has
        // already run when this returns.
        val app = RuntimeEnvironment.getApplication()

        assertTrue(app is ScoringToolApp)
        // A write and then a read of one key shows that the default store works after start-up.
        MMKV.defaultMMKV()!!.encode("start", "ok")
        assertEquals("ok", MMKV.defaultMMKV()!!.decodeString("start"))
        assertSame(app, LibDossier.context)
        assertSame(app, LibFormCollect.context)
        assertSame(app, LibScoringTool.context)
        // The request built for code A00013 with an empty JSON body is only used to read back the
        // API address the helper was given.
        assertEquals(AppConfig.microApiUrl, APIHelper.getInstance().getRequestData(ParamData("A00013", "{}")).apiUrl)
        // The expected value is serverUrl with a trailing slash, the form in which Retrofit
        // reports its base URL.
        assertEquals("${AppConfig.serverUrl}/", RetrofitHelper.getInstance().retrofitProvider().baseUrl().toString())
        assertEquals(AppConfig.serverUrl, LibFormCollect.BASE_CLEVER_FORM_URL)
        assertEquals(AppConfig.serverUrl, LibFormCollect.BASE_CLEVER_UPLOAD_FILE_URL)
    }
}
