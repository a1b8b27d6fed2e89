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
import com.dormera.lib_dossier.home.viewmodel.DossierHomeViewModel
import com.dormera.lib_dossier.patient.model.PatientSearchBean
import com.dormera.lib_dossier.patient.viewmodel.DossierMyPatientViewModel
import com.dormera.lib_dossier.patient.viewmodel.DossierPatientSearchViewModel
import com.dormera.lib_dossier.patient.viewmodel.DossierPatientEntitiesViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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

    @Before
    fun setUp() = signIn()

    /** A plain screen the tested one is started from, as the home or the create-patient screen would. */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Job 6: the web page screen loads the URL it was given (type 0). */
    @Test
    fun webPageShowsTheUrlItWasGiven() {
        val host = host()
        val url = "http://127.0.0.1:8091/statistics?pid=P01"
        DossierWebViewActivity.start(host, 0, url)
        val started = shadowOf(host).nextStartedActivity
        val page = Robolectric.buildActivity(DossierWebViewActivity::class.java, started).setup().get()
        val webView = page.findViewById<WebView>(R.id.web_view)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(true, webView.settings.javaScriptEnabled)
    }

    /** Job 3's ID-card step: the ID-card tile takes a picture, and its recognised text comes back as the result. */
    @Test
    fun idCardPictureIsReadIntoTheResult() {
        val host = host()
        ReadCardActivity.startForResult(host)
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(ReadCardActivity.DO_REQUEST_CODE_READ_CARD, request.requestCode)
        val reader = Robolectric.buildActivity(ReadCardActivity::class.java, request.intent).setup().visible().get()
        val tiles = reader.findViewById<RecyclerView>(R.id.rv_read_card)
        waitUntil("the two card tiles") { tiles.childCount == 2 }
        tiles.getChildAt(0).performClick()

        val camera = shadowOf(reader).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        assertEquals("IDCardFront", camera.intent.getStringExtra("contentType"))
        val picture = camera.intent.getStringExtra("outputFilePath")!!
        File("$picture.txt").writeText(
            "name=张三\ngender=男\nbirthday=19800101\nidNumber=11010519491231002X\nethnic=汉\n"
        )
        shadowOf(reader).receiveResult(
            camera.intent, Activity.RESULT_OK, Intent().putExtra("contentType", "IDCardFront")
        )
        waitUntil("the reader to hand back its result") { reader.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(reader).resultCode)
        val read = Gson().fromJson(
            shadowOf(reader).resultIntent.getStringExtra(ReadCardActivity.DO_RESULT_CARD_DATA),
            ReadCardResultBean::class.java
        )
        assertEquals("张三", read.name)
        assertEquals("1", read.sex)
        assertEquals("11010519491231002X", read.idCardNumber)
        assertEquals("汉族", read.ethnic)
    }

    /** The patient list's filter paras and order (A00016), and only the matching patients listed. */
    @Test
    fun patientListSendsItsFiltersAndListsWhatMatches() {
        val vm = DossierMyPatientViewModel()
        vm.mSexSelectFilterBean.value = "1"
        vm.mAgeSelectFilterBean.minValue = "60"
        vm.mSystemIdSelectFilterBean.list.add(DossierFilterItemBean("S02", "住院"))
        vm.refreshPatientList()
        waitUntil("the patient list") { vm.patientListLiveData.value != null }

        val sent = StandIn.server.patients.lastListRequest!!
        assertEquals(
            Gson().fromJson("""{"Sex_Code_M":"1","Age_R":["60",""],"SystemID_S":["S02"]}""", JsonObject::class.java),
            Gson().fromJson(sent["paras"].asString, JsonObject::class.java)
        )
        assertEquals("CREATETIME desc", sent["order"].asString)
        assertEquals(listOf("张建国"), vm.patientListLiveData.value!!.map { it.NAME })

        vm.mSexSelectFilterBean.value = ""
        vm.mAgeSelectFilterBean.minValue = ""
        vm.mSystemIdSelectFilterBean.list.clear()
        val before = StandIn.server.patients.lastListRequest
        vm.refreshPatientList()
        waitUntil("the unfiltered list") {
            StandIn.server.patients.lastListRequest !== before && vm.patientListLiveData.value!!.size == 3
        }
        assertEquals("", StandIn.server.patients.lastListRequest!!["paras"].asString)
        assertEquals(listOf("王建华", "张建国", "李秀英"), vm.patientListLiveData.value!!.map { it.NAME })
    }

    /** Job 4 through the patient's dossiers view model: its in-hospital and follow-up dossiers (A00018); deleting an in-hospital one (A00030) takes it off that tab only. */
    @Test
    fun patientDossiersAreListedAndDeletedFromTheirTab() {
        val store = StandIn.server.kind("dossiers")
        val kept = store["B001"]!!
        try {
            val vm = DossierPatientEntitiesViewModel()
            vm.patientUid = "PA001"
            vm.getPatientDetail()
            waitUntil("the patient's dossiers") {
                vm.patientBedsideListLiveData.value != null && vm.patientFollowupListLiveData.value != null
            }
            assertEquals(listOf("B001"), vm.patientBedsideListLiveData.value!!.map { it.UID })
            val followups = vm.patientFollowupListLiveData.value!!.map { it.UID }
            assertEquals(true, followups.isNotEmpty())
            assertEquals("张建国", vm.loadPatientDetailStateLiveData.value?.dataEntity?.personInfo?.Name)

            val result = runBlocking { vm.entityDelete(vm.patientBedsideListLiveData.value!![0]).first() }
            assertEquals(0, result.ret)
            waitUntil("the in-hospital tab to lose the dossier") { vm.patientBedsideListLiveData.value!!.isEmpty() }
            assertEquals(followups, vm.patientFollowupListLiveData.value!!.map { it.UID })
            assertEquals(null, store["B001"])
        } finally {
            store["B001"] = kept
        }
    }

    /** Job 2's search through its view model: by name (Name_L) and by ID number (ID_Number_M), within the project's systems. */
    @Test
    fun patientsAreFoundByNameAndByIdNumber() {
        fun search(key: String, value: String): List<String?> {
            val vm = DossierPatientSearchViewModel()
            vm.searchInfo = PatientSearchBean(key, value)
            vm.getPatientList()
            waitUntil("the search result") { vm.patientListLiveData.value != null }
            val paras = Gson().fromJson(StandIn.server.patients.lastListRequest!!["paras"].asString, JsonObject::class.java)
            assertEquals(value, paras[key].asString)
            assertEquals(listOf("S02", "S03"), paras["SystemID_S"].asJsonArray.map { it.asString })
            return vm.patientListLiveData.value!!.map { it.NAME }
        }
        assertEquals(setOf("张建国", "王建华"), search("Name_L", "建").toSet())
        assertEquals(listOf("李秀英"), search("ID_Number_M", "110101196505060022"))
    }

    /** Job 1's home counts through the home view model (A00015), counted from the server's store. */
    @Test
    fun homeCountsComeFromTheStore() {
        val store = StandIn.server.kind("dossiers").values.filterIsInstance<JsonObject>().filter { it["PROJECTID"].asString == "P01" }
        val vm = DossierHomeViewModel()
        vm.initProject()
        waitUntil("the home counts") { vm.homeStateLiveData.value?.dataEntity != null }
        val counts = vm.homeStateLiveData.value!!.dataEntity!!
        assertEquals(store.count { it["TYPE"].asString == "1" }.toString(), counts.caseCount)
        assertEquals("3", counts.patinetCount)
        assertEquals(store.count { it["TYPE"].asString == "2" }.toString(), counts.followupCountAll)
        assertEquals(store.count { it["TYPE"].asString == "2" && it["STATUS"].asString == "-1" }.toString(), counts.followupCount0)
    }
}
