/*
 * Drives the dossier entry's screens under Robolectric. Each screen test starts a screen through
 * its own static start method from a bare host activity, then builds the intent the host queued
 * into the real activity and checks what that activity loads or hands back. The card-reader tests
 * supply the recognised text as a file beside the picture path named in the camera intent, then
 * replay the camera's result so the reader goes on to read it. The patient-list test drives the
 * view model alone and reads the request that StandIn.server recorded, and every test runs after
 * signIn in setUp.
 */
package com.dormera.lib_dossier

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.ocr.ui.camera.CameraActivity
import com.dormera.lib_dossier.DossierTestSupport.signIn
import com.dormera.lib_dossier.DossierTestSupport.waitUntil
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.ocr.model.ReadCardResultBean
import com.dormera.lib_dossier.patient.viewmodel.DossierMyPatientViewModel
import com.dormera.scoringtool.StandIn
import com.google.gson.JsonObject
import com.dormera.lib_dossier.ocr.view.ReadCardActivity
import com.dormera.lib_dossier.webview.DossierWebViewActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The dossier entry's screens, each started as the app starts it. */
@RunWith(RobolectricTestRunner::class)
class DossierEntryTest {

    /**
     * Every screen and view model below starts from the state signIn leaves behind.
     */
    @Before
    fun setUp() = signIn()

    /** A plain screen the tested one is started from, as the home or the create-patient screen would. */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Job 6: the web page screen loads the URL it was given (type 0). */
    @Test
    fun webPageShowsTheUrlItWasGiven() {
        val host = host()
        // Type 0 is given a full URL, and the assertions expect the page to load that exact string
        // with JavaScript on.
        val url = "http://127.0.0.1:8091/statistics?pid=P01"
        DossierWebViewActivity.start(host, 0, url)
        // start only queues the intent on the host's shadow; building an activity from it here is
        // what creates the page.
        val started = shadowOf(host).nextStartedActivity
        val page = Robolectric.buildActivity(DossierWebViewActivity::class.java, started).setup().get()
        val webView = page.findViewById<WebView>(R.id.web_view)
        // lastLoadedUrl is the shadow's record of the last loadUrl call, so this holds only if the
        // page passed the URL on unchanged.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(true, webView.settings.javaScriptEnabled)
    }

    /** Job 3's ID-card step: the ID-card tile takes a picture, and its recognised text comes back as the result. */
    @Test
    fun idCardPictureIsReadIntoTheResult() {
        val host = host()
        ReadCardActivity.startForResult(host)
        val request = shadowOf(host).nextStartedActivityForResult
        // The reader is started for a result under its own request code, so the caller can match
        // the card data when it comes back.
        assertEquals(ReadCardActivity.DO_REQUEST_CODE_READ_CARD, request.requestCode)
        // visible() attaches the window so the RecyclerView lays out its tiles; without it
        // childCount stays at zero and the wait below runs out.
        val reader = Robolectric.buildActivity(ReadCardActivity::class.java, request.intent).setup().visible().get()
        val tiles = reader.findViewById<RecyclerView>(R.id.rv_read_card)
        // The tiles appear after layout, so the test waits for both, the ID-card tile at position
        // 0 and the insurance-card tile at position 1.
        waitUntil("the two card tiles") { tiles.childCount == 2 }
        tiles.getChildAt(0).performClick()

        // Tapping the first tile asks the OCR camera for a result, set to the ID card's front
        // side.
        val camera = shadowOf(reader).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        assertEquals("IDCardFront", camera.intent.getStringExtra("contentType"))
        // The camera is told where to write its picture; the recognised fields for that picture
        // are given as key=value lines in a file at the same path plus .txt.
        val picture = camera.intent.getStringExtra("outputFilePath")!!
        File("$picture.txt").writeText(
            "name=张三\ngender=男\nbirthday=19800101\nidNumber=11010519491231002X\nethnic=汉\n"
        )
        // Replays the camera's answer as RESULT_OK with the same contentType, which sends the
        // reader on to read the card.
        shadowOf(reader).receiveResult(
            camera.intent, Activity.RESULT_OK, Intent().putExtra("contentType", "IDCardFront")
        )
        // Reading finishes after the result arrives, so the test polls until the reader closes
        // itself with its result.
        waitUntil("the reader to hand back its result") { reader.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(reader).resultCode)
        val read = Gson().fromJson(
            shadowOf(reader).resultIntent.getStringExtra(ReadCardActivity.DO_RESULT_CARD_DATA),
            ReadCardResultBean::class.java
        )
        assertEquals("张三", read.name)
        // The gender comes in as text and is expected back as the code 1.
        assertEquals("1", read.sex)
        assertEquals("11010519491231002X", read.idCardNumber)
        // The ethnic text comes back with a suffix added, not as it was recognised.
        assertEquals("汉族", read.ethnic)
    }

    /** The insurance-card tile reads its number from the recognised text, a closing X kept. */
    @Test
    fun insuranceCardNumberEndingInXIsRead() {
        val host = host()
        ReadCardActivity.startForResult(host)
        // The same start as above; the request code is already checked there, so only the intent
        // is taken.
        val reader = Robolectric.buildActivity(ReadCardActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().visible().get()
        val tiles = reader.findViewById<RecyclerView>(R.id.rv_read_card)
        waitUntil("the two card tiles") { tiles.childCount == 2 }
        // Position 1 is the insurance-card tile, and its camera result below uses the general
        // contentType instead of a card side.
        tiles.getChildAt(1).performClick()

        val camera = shadowOf(reader).nextStartedActivityForResult
        // Only labelled lines are given, each value glued to its label with no separator; the
        // number ends in X.
        File(camera.intent.getStringExtra("outputFilePath") + ".txt").writeText("姓名孙明\n社会保障号码11010519491231002X\n")
        shadowOf(reader).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("contentType", "general"))
        waitUntil("the reader to hand back its result") { reader.isFinishing }

        val read = Gson().fromJson(shadowOf(reader).resultIntent.getStringExtra(ReadCardActivity.DO_RESULT_CARD_DATA), ReadCardResultBean::class.java)
        // The insurance number is returned in idCardNumber with its closing X intact.
        assertEquals("11010519491231002X", read.idCardNumber)
    }

    /** The patient list's filter paras and order (A00016), and only the matching patients listed. */
    @Test
    fun patientListSendsItsFiltersAndListsWhatMatches() {
        // The view model is used without a screen, so its request can be read straight off the
        // server.
        val vm = DossierMyPatientViewModel()
        vm.mSexSelectFilterBean.value = "1"
        vm.mAgeSelectFilterBean.minValue = "60"
        // Three filters: sex 1, a minimum age of 60 with no maximum, and one system id; the
        // expected paras below show each one's key.
        vm.mSystemIdSelectFilterBean.list.add(DossierFilterItemBean("S02", "住院"))
        vm.refreshPatientList()
        waitUntil("the patient list") { vm.patientListLiveData.value != null }

        // lastListRequest holds the fields of the last list call; paras is a JSON string, so both
        // sides are parsed, and key order does not affect the compare.
        val sent = StandIn.server.patients.lastListRequest!!
        assertEquals(
            Gson().fromJson("""{"Sex_Code_M":"1","Age_R":["60",""],"SystemID_S":["S02"]}""", JsonObject::class.java),
            Gson().fromJson(sent["paras"].asString, JsonObject::class.java)
        )
        assertEquals("CREATETIME desc", sent["order"].asString)
        // Of the seeded patients only one matches all three filters.
        assertEquals(listOf("张建国"), vm.patientListLiveData.value!!.map { it.NAME })

        vm.mSexSelectFilterBean.value = ""
        vm.mAgeSelectFilterBean.minValue = ""
        vm.mSystemIdSelectFilterBean.list.clear()
        // The earlier request is kept so the wait can tell a new one by identity, not by content.
        val before = StandIn.server.patients.lastListRequest
        vm.refreshPatientList()
        // Both checks are needed: until the new answer arrives the LiveData still holds the
        // filtered list.
        waitUntil("the unfiltered list") {
            StandIn.server.patients.lastListRequest !== before && vm.patientListLiveData.value!!.size == 3
        }
        // With every filter cleared, paras is sent as an empty string, not as an empty JSON
        // object.
        assertEquals("", StandIn.server.patients.lastListRequest!!["paras"].asString)
        assertEquals(listOf("王建华", "张建国", "李秀英"), vm.patientListLiveData.value!!.map { it.NAME })
    }
}
