/*
 * Robolectric tests that drive the dossier screens end to end against StandIn.server. Each test
 * launches a screen through that screen's own start helper from a bare host activity, then lets
 * the main looper run with waitUntil until server data appears. It then taps views and checks the
 * screens, the requests the server recorded and the rows in its stores. setUp signs in a doctor on
 * project P01 before every test, and tests that write to the patient or dossier stores run inside
 * keepingStores, which puts the rows back afterwards. The create-patient form is read through its
 * CollectViewModel, and read-card and form results are handed back by hand as activity results.
 */
package com.dormera.lib_dossier

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_dossier.DossierTestSupport.signIn
import com.dormera.lib_dossier.DossierTestSupport.waitUntil
import com.dormera.lib_dossier.bedside.adapter.DossierPatientBedsideListAdapter
import com.dormera.lib_dossier.bedside.adapter.DossierPatientFollowupListAdapter
import com.dormera.lib_dossier.bedside.view.DossierStrokeEntitiesActivity
import com.dormera.lib_dossier.home.view.DossierHomeActivity
import com.dormera.lib_dossier.home.view.DossierProjectSelectActivity
import com.dormera.lib_dossier.ocr.model.ReadCardResultBean
import com.dormera.lib_dossier.ocr.view.ReadCardActivity
import com.dormera.lib_dossier.patient.adapter.DossierMyPatientAdapter
import com.dormera.lib_dossier.patient.view.DossierCreatePatientActivity
import com.dormera.lib_dossier.patient.view.DossierMyPatientActivity
import com.dormera.lib_dossier.patient.view.DossierMyPatientSearchActivity
import com.dormera.lib_dossier.patient.view.DossierPatientEntitiesActivity
import com.dormera.lib_dossier.szcloud_import.adapter.DossierSZCloudPatientRVAdapter
import com.dormera.lib_dossier.szcloud_import.view.DossierImportWayActivity
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierFormGroupUtil
import com.dormera.lib_dossier.webview.DossierWebViewActivity
import com.dormera.lib_form_collect.FormScreens
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_scoring_tool.model.STUserBean
import com.dormera.scoringtool.Screens
import com.dormera.scoringtool.StandIn
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Dossier entry and patients: project select, home, my patients, search, create, a patient's dossiers, in-hospital import. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DossierPatientsTest {

    /**
     * Read from the server on each access rather than held, so a test always sees the current
     * rows, including rows the screens wrote. The rows are keyed by UID, as the lookups of PA901,
     * B001 and F001 show.
     */
    private val patients get() = StandIn.server.kind("dossier_patients")
    private val dossiers get() = StandIn.server.kind("dossiers")

    /**
     * signIn first reads StandIn.server, then caches a doctor and project P01, so every screen
     * starts signed in on P01.
     */
    @Before
    fun setUp() = signIn()

    /**
     * Gson().toJson(null) gives the JSON literal null, so user(null) yields a userinfo whose
     * uuName is null. projectSelectByIdAndARefusedUser uses that case.
     */
    private fun user(uuName: String?) = Gson().fromJson(
        """{"userinfo":{"account":"doctor_2","uuCode":"00200","uuName":${Gson().toJson(uuName)},"name":"测试用户11","department":"神经内科"}}""",
        STUserBean::class.java
    )

    /**
     * Used only as the context that a screen's start or startForResult helper launches from.
     * Robolectric records that launch on the host's shadow and starts nothing itself.
     */
    private fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        // Comparing class names first makes a wrong target show up as a clear mismatch. The !!
        // throws on an intent with no component.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs [start] from a host screen and opens the screen it starts. */
    private fun <T : Activity> open(type: Class<T>, start: (Activity) -> Unit): T {
        val host = host()
        start(host)
        // nextStartedActivity takes the recorded intent off the host's shadow. If start launched
        // nothing it is null, and the call into the other open throws.
        return open(type, shadowOf(host).nextStartedActivity)
    }

    /** The stores as they are now, put back after [block]. */
    private fun keepingStores(block: () -> Unit) {
        // Each row is deep-copied, so a later change to a JsonObject still in the store cannot
        // reach the snapshot. Every row must be a JsonObject or the cast throws.
        val before = listOf(patients, dossiers).map { store -> store to store.mapValues { (it.value as JsonObject).deepCopy() } }
        try {
            block()
        } finally {
            // Runs even when an assertion or a waitUntil timeout throws. Clearing and refilling
            // each store drops rows a test added (PA901, T-ZY) and brings back rows a test deleted
            // (B001).
            before.forEach { (store, rows) -> store.clear(); store.putAll(rows) }
        }
    }

    /**
     * Throws if the id is not in the activity's layout.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Works only for positions RecyclerView has laid out. Callers wait or scroll first, because an
     * off-screen position has no view holder and the !! throws.
     */
    private fun child(list: RecyclerView, position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id)

    /**
     * ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, which by default
     * is the position. requireView throws if that page's fragment has not been created yet.
     */
    private fun page(activity: FragmentActivity, index: Int): View =
        activity.supportFragmentManager.findFragmentByTag("f$index")!!.requireView()

    /**
     * The dialogs share ids such as tv_confirm, so the latest dialog decides which view is found.
     */
    private fun latestDialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    // ---- my patients ----

    private fun patientList(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rv_my_patient)
    /**
     * Reads the adapter's data, not the views, so it covers rows that are not laid out.
     */
    private fun patientNames(activity: Activity) = (patientList(activity).adapter as DossierMyPatientAdapter).data.map { it.NAME }
    /**
     * RefreshState.None means SmartRefreshLayout has no refresh or load-more in progress. Waits
     * combine it with a name check so they do not pass on the list from the previous request.
     */
    private fun refreshed(activity: Activity) = activity.findViewById<SmartRefreshLayout>(R.id.rl_my_patient).state == RefreshState.None

    private fun openMyPatients(): DossierMyPatientActivity {
        val activity = open(DossierMyPatientActivity::class.java) { DossierMyPatientActivity.startForResult(it) }
        // Both conditions are needed: an idle layout alone could still hold an empty list, and
        // names alone could still be mid-refresh.
        waitUntil("the patient list") { refreshed(activity) && patientNames(activity).isNotEmpty() }
        return activity
    }

    /**
     * The last list request carries its filters as a JSON string under paras. An empty string
     * gives null, and the !! throws if no list was ever requested.
     */
    private fun sentParas(): JsonObject? = StandIn.server.patients.lastListRequest!!["paras"].asString
        .takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, JsonObject::class.java) }

    // ---- the create-patient form ----

    private fun form(activity: FragmentActivity) = ViewModelProvider(activity)[CollectViewModel::class.java]

    /**
     * Reads values from the form's view model, not its widgets. first throws if no enabled item
     * has the identifier.
     */
    private fun item(activity: FragmentActivity, id: String) =
        form(activity).getEnableFormItems("8656", "fcrt_item").first { it.designData?.identifier == id }

    private fun openCreatePatient(intent: Intent): DossierCreatePatientActivity {
        val create = open(DossierCreatePatientActivity::class.java, intent)
        // The form's rows arrive after the screen is created, so item() is only used once rows
        // show in rv_form_items.
        waitUntil("the create-patient form") { FormScreens.rows(create.window.decorView, R.id.rv_form_items).isNotEmpty() }
        return create
    }

    private fun readCard(create: DossierCreatePatientActivity, card: ReadCardResultBean) {
        // Tapping the scan icon makes the form start ReadCardActivity for a result. That activity
        // is never built; its result is supplied below.
        create.findViewById<View>(R.id.iv_sweep).performClick()
        val request = shadowOf(create).nextStartedActivityForResult
        assertEquals(ReadCardActivity::class.java.name, request.intent.component!!.className)
        // Delivers RESULT_OK with the card serialised by Gson under DO_RESULT_CARD_DATA, matched
        // to the original request intent.
        shadowOf(create).receiveResult(
            request.intent, Activity.RESULT_OK, Intent().putExtra(ReadCardActivity.DO_RESULT_CARD_DATA, Gson().toJson(card))
        )
    }

    // ---- job 1: project select → home, the statistics page ----

    @Test
    fun projectSelectOpensTheHomeWithItsCountsAndTheStatisticsPage() {
        val select = open(DossierProjectSelectActivity::class.java) { DossierProjectSelectActivity.start(it, user("张医生")) }
        val grid = select.findViewById<RecyclerView>(R.id.rv_project_select)
        // childCount counts only laid-out tiles, so this also waits for the grid's first layout.
        waitUntil("the projects") { grid.childCount == 12 }
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_project_name).text == "脑卒中" }.performClick()
        // A tile tap caches the project id and the user, then finishes the picker after starting
        // the home.
        assertEquals("P01", DossierCacheUtil.getProjectId())
        assertEquals("doctor_2", DossierCacheUtil.getUserBean()!!.userinfo!!.account)
        assertTrue(select.isFinishing)

        val home = open(DossierHomeActivity::class.java, shadowOf(select).nextStartedActivity)
        // Expected values are worked out from the stores, not written in. TYPE 1 dossiers give the
        // record count; the follow-up text is TYPE 2 rows with STATUS -1 over all TYPE 2 rows,
        // e.g. 1 of 3 shows 1/3.
        val own = dossiers.values.map { it as JsonObject }.filter { it["PROJECTID"].asString == "P01" }
        val followups = own.filter { it["TYPE"].asString == "2" }
        val people = patients.values.count { (it as JsonObject)["PROJECTID"].asString == "P01" }
        // Only patients with PROJECTID P01 are counted. The other two texts are read once this one
        // has appeared.
        waitUntil("the counts") { text(home, R.id.tv_home_patients_description) == "${people}人" }
        assertEquals("${own.count { it["TYPE"].asString == "1" }}份", text(home, R.id.tv_in_hospital_record_description))
        assertEquals("${followups.count { it["STATUS"].asString == "-1" }}/${followups.size}", text(home, R.id.tv_home_followup_task_description))
        assertEquals("脑卒中诊后管理", text(home, R.id.tv_home_title))

        val statistics = home.findViewById<View>(R.id.cl_home_statistic_analysis)
        assertEquals(View.VISIBLE, statistics.visibility)
        statistics.performClick()
        // The click starts the web page only after an asynchronous step. peek leaves the intent in
        // place for nextStartedActivity.
        waitUntil("the statistics page") { shadowOf(home).peekNextStartedActivity() != null }
        val page = open(DossierWebViewActivity::class.java, shadowOf(home).nextStartedActivity)
        val url = shadowOf(page.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl
        // Any loopback port is accepted, and the URL must end with the project id. The message
        // argument prints the actual URL when the check fails.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/statistics/P01"))
    }

    @Test
    fun projectSelectByIdAndARefusedUser() {
        // a project given by id skips the picker: P17 opens its in-hospital dossiers, the others the home
        val p17 = open(DossierProjectSelectActivity::class.java) { DossierProjectSelectActivity.start(it, user("张医生"), true, "P17") }
        // With a project id the picker finishes without showing a grid tap.
        assertTrue(p17.isFinishing)
        val entities = shadowOf(p17).nextStartedActivity
        assertEquals(DossierStrokeEntitiesActivity::class.java.name, entities.component!!.className)
        // The started screen gets system id S17, and the SZCloud flag is cached as true.
        assertEquals("S17", entities.getStringExtra("systemId"))
        assertEquals("P17", DossierCacheUtil.getProjectId())
        assertTrue(DossierCacheUtil.getIsSZCloud())
        val p06 = open(DossierProjectSelectActivity::class.java) { DossierProjectSelectActivity.start(it, user("张医生"), false, "P06") }
        assertEquals(DossierHomeActivity::class.java.name, shadowOf(p06).nextStartedActivity.component!!.className)
        assertEquals("P06", DossierCacheUtil.getProjectId())

        // a user without uuName is refused: the screen closes, nothing is cached or started
        DossierCacheUtil.setProjectId("P01")
        // Clears earlier toasts so Screens.toastText reads the refusal's own.
        ShadowToast.reset()
        val refused = open(DossierProjectSelectActivity::class.java) { DossierProjectSelectActivity.start(it, user(null), false, "P06") }
        assertEquals("参数异常", Screens.toastText())
        assertTrue(refused.isFinishing)
        assertNull(shadowOf(refused).nextStartedActivity)
        // The cached project and user still hold P01 and the earlier user with a uuName, which
        // shows the refused user was never saved.
        assertEquals("P01", DossierCacheUtil.getProjectId())
        assertEquals("张医生", DossierCacheUtil.getUserBean()!!.userinfo!!.uuName)
    }

    // ---- job 2: my patients and their search ----

    @Test
    fun myPatientsListSortsFiltersCountsAndOpensAPatient() {
        val activity = openMyPatients()
        // The default order is newest created first, and the count is shown as (n).
        assertEquals(listOf("王建华", "张建国", "李秀英"), patientNames(activity))
        assertEquals("(3)", text(activity, R.id.tv_patient_count))

        activity.findViewById<View>(R.id.create_entity_time_order).findViewById<View>(R.id.cl_container).performClick()
        waitUntil("the oldest first") { refreshed(activity) && patientNames(activity) == listOf("李秀英", "张建国", "王建华") }
        // The order tap switches to ascending creation time, sent to the server as CREATETIME asc.
        assertEquals("CREATETIME asc", StandIn.server.patients.lastListRequest!!["order"].asString)

        val systems = activity.findViewById<View>(R.id.entity_type_filter).findViewById<RecyclerView>(R.id.rv_filter)
        (0 until systems.childCount).map { systems.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_value).text == "随访" }.performClick()
        // The ascending order set earlier still applies under the system filter.
        waitUntil("the follow-up patients") { refreshed(activity) && patientNames(activity) == listOf("张建国", "王建华") }
        assertEquals("(2)", text(activity, R.id.tv_patient_count))

        // the drawer: men of 70 or more
        activity.findViewById<View>(R.id.tv_more_filter).performClick()
        activity.findViewById<View>(R.id.more_filter_sex).findViewById<View>(R.id.tv_men).performClick()
        activity.findViewById<View>(R.id.more_filter_age).findViewById<EditText>(R.id.et_min_value).setText("70")
        activity.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("the men of 70 or more") { refreshed(activity) && patientNames(activity) == listOf("王建华") }
        // Each filter travels under its own key: the male choice as Sex_Code_M, the age as a [min,
        // max] pair with an empty max, and the system chosen earlier as a list.
        assertEquals(
            Gson().fromJson("""{"Sex_Code_M":"1","Age_R":["70",""],"SystemID_S":["S03"]}""", JsonObject::class.java), sentParas()
        )
        assertEquals("(1)", text(activity, R.id.tv_patient_count))
        // The drawer button reads 已筛选 while drawer filters are set and 筛选 after a reset.
        assertEquals("已筛选", text(activity, R.id.tv_more_filter))

        activity.findViewById<View>(R.id.tv_more_filter).performClick()
        activity.findViewById<View>(R.id.tv_reset).performClick()
        // Reset clears only the drawer, so the system filter still leaves two patients.
        waitUntil("the filters reset") { refreshed(activity) && patientNames(activity) == listOf("张建国", "王建华") }
        assertEquals("筛选", text(activity, R.id.tv_more_filter))

        // the drawer: created in the last five days
        activity.findViewById<View>(R.id.tv_more_filter).performClick()
        activity.findViewById<View>(R.id.more_filter_create_entity_time).findViewById<View>(R.id.tv_min_value).performClick()
        waitUntil("the date picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (latestDialogView(R.id.date_wheel_layout) as DateWheelLayout).setDefaultValue(DateEntity.dayOnFuture(-5))
        latestDialogView(R.id.tv_confirm).performClick()
        activity.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("the patients created since") { refreshed(activity) && patientNames(activity) == listOf("王建华") }
        // The creation-time range is sent as a two-element array, like the age range.
        assertEquals(2, sentParas()!!["CreateTime_R"].asJsonArray.size())

        Thread.sleep(1600) // the list takes one tap per 1.5 s
        // Position 0 is the only patient left after the filters.
        patientList(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DossierPatientEntitiesActivity::class.java.name, opened.component!!.className)
        // The patient screen gets the patient's UID as patientUid.
        assertEquals("PA003", opened.getStringExtra("patientUid"))
    }

    @Test
    fun patientSearchByNameAndByIdNumber() = keepingStores {
        val search = open(DossierMyPatientSearchActivity::class.java) { DossierMyPatientSearchActivity.start(it) }
        val results = search.findViewById<RecyclerView>(R.id.rv_search)
        fun names() = (results.adapter as DossierMyPatientAdapter).data.map { it.NAME }
        search.findViewById<EditText>(R.id.et_search).setText("建")
        search.findViewById<View>(R.id.tv_search).performClick()
        // Compared as a set, so the order of the two results does not matter.
        waitUntil("the name's patients") { names().toSet() == setOf("张建国", "王建华") }
        assertEquals("建", sentParas()!!["Name_L"].asString)
        // A name search also sends the system ids S02 and S03 as SystemID_S.
        assertEquals(listOf("S02", "S03"), sentParas()!!["SystemID_S"].asJsonArray.map { it.asString })

        Thread.sleep(1600) // the search button takes one tap per 1.5 s
        search.findViewById<EditText>(R.id.et_search).setText("110101195705060022")
        search.findViewById<View>(R.id.tv_search).performClick()
        waitUntil("the ID number's patient") { names() == listOf("李秀英") }
        // Searching the ID number sends it as ID_Number_M, and Name_L is left out.
        assertEquals("110101195705060022", sentParas()!!["ID_Number_M"].asString)
        assertNull(sentParas()!!["Name_L"])

        // a passport number of ten or fewer characters shows only its last third
        patients["PA901"] = Gson().fromJson("""{"UID": "PA901", "PATIENT_ID": "HZ0901", "PROJECTID": "P01", "SYSTEMIDS": "S02", "NAME": "林安", "SEX_CODE": "1",
            "SEX_NAME": "男", "AGE": "40", "AGE_UNITS": "岁", "ID_TYPE_NAME": "护照", "ID_NUMBER": "E12345678"}""", JsonObject::class.java)
        // Waits past the button's 1.5 s guard again before the third search.
        Thread.sleep(1600)
        search.findViewById<EditText>(R.id.et_search).setText("林安")
        search.findViewById<View>(R.id.tv_search).performClick()
        // The masked number is read from the laid-out row, so the wait also needs its view holder.
        waitUntil("the passport's patient") { names() == listOf("林安") && results.findViewHolderForAdapterPosition(0) != null }
        // The nine-character passport number E12345678 keeps only its last three characters, 678.
        assertEquals("********678", (child(results, 0, R.id.tv_my_patient_id) as TextView).text.toString())
    }

    // ---- job 3: create a patient ----

    @Test
    fun createPatientFromAReadCardRefusingMissingRequiredItems() = keepingStores {
        // With the SZCloud flag false, the add button opens the create form for a result; with
        // true, openImport shows it opens the import screen.
        DossierCacheUtil.saveIsSZCloud(false)
        val list = openMyPatients()
        list.findViewById<View>(R.id.iv_my_patient_add).performClick()
        val request = shadowOf(list).nextStartedActivityForResult
        // The list starts the form with DO_CREATE_PATIENT_REQUEST_CODE, so the form's result comes
        // back to this list.
        assertEquals(DossierCreatePatientActivity.DO_CREATE_PATIENT_REQUEST_CODE, request.requestCode)
        assertEquals("S020", request.intent.getStringExtra("formGroup"))
        val create = openCreatePatient(request.intent)

        val before = patients.size
        ShadowToast.reset()
        create.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("请填写所有必填项", Screens.toastText())
        // Confirming an empty form only shows a toast and writes no patient row.
        assertEquals(before, patients.size)

        readCard(create, ReadCardResultBean(0, "11010519491231002X", "孙明", "1", "", "汉族"))
        // the items are set on a worker thread, then the form's rules run: the sex comes from the ID number, not the card
        waitUntil("the card's items and the sex") { item(create, "name").data == "孙明" && item(create, "fchr_sex").data == "2" }
        assertEquals("11010519491231002X", item(create, "id_number").data)
        // The card's nation text 汉族 lands in the form as code 01.
        assertEquals("01", item(create, "nationality").data)
        Thread.sleep(1600) // the confirm button takes one tap per 1.5 s
        create.findViewById<View>(R.id.btn_confirm).performClick()
        // The dialog with a message appears only after the save has gone through.
        waitUntil("the bedside question") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_message) != null }
        // single throws if the name was saved twice or not at all.
        val patient = patients.values.map { it as JsonObject }.single { it["NAME"].asString == "孙明" }
        assertEquals("11010519491231002X", patient["ID_NUMBER"].asString)
        assertEquals("2", patient["SEX_CODE"].asString)
        assertEquals("P01", patient["PROJECTID"].asString)
        // The form has already set RESULT_OK before the dialog is answered.
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        // Cancel on the dialog finishes the form.
        latestDialogView(R.id.tv_cancel).performClick()
        assertTrue(create.isFinishing)

        // the list that opened the form shows the new patient (A00016) and tells its own caller
        waitUntil("the new patient in the list") { refreshed(list) && "孙明" in patientNames(list) }
        // The count goes from (3) to (4).
        assertEquals("(4)", text(list, R.id.tv_patient_count))
        // The list in turn sets RESULT_OK for its own caller.
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
    }

    @Test
    fun aCardWithoutIdNumberFillsTheSex() {
        val host = host()
        // Started directly with the default create-patient form group. Nothing is confirmed, so no
        // store changes and no keepingStores is needed.
        DossierCreatePatientActivity.startForResult(host, DossierFormGroupUtil.getCreatePatientFormGroup())
        val create = openCreatePatient(shadowOf(host).nextStartedActivityForResult.intent)
        readCard(create, ReadCardResultBean(1, "", "钱芳", "2", "", "回族"))
        // Nation 回族 arrives as code 03.
        waitUntil("the card's items") { item(create, "name").data == "钱芳" && item(create, "nationality").data == "03" }
        // With no ID number on the card, the card's own sex value 2 is kept.
        assertEquals("2", item(create, "fchr_sex").data)
        assertEquals("", item(create, "id_number").data)
    }

    // ---- job 4: a patient's dossiers ----

    /** The shipped patient 张建国: his in-hospital dossier B001 and his overdue follow-up F001. */
    @Test
    fun patientDossiersShowTheCardTabsDeleteAndExtend() = keepingStores {
        val activity = open(DossierPatientEntitiesActivity::class.java) { DossierPatientEntitiesActivity.start(it, "PA001") }
        val card = activity.findViewById<View>(R.id.patient_card)
        waitUntil("the card") { card.findViewById<TextView>(R.id.tv_name).text == "张建国" }
        // The ID number keeps its first six and last four characters, with the eight between
        // masked.
        assertEquals("110101********0011", card.findViewById<TextView>(R.id.tv_id_card_number).text.toString())
        assertEquals("HZ0001", card.findViewById<TextView>(R.id.tv_patient_number).text.toString())
        val tabs = activity.findViewById<TabLayout>(R.id.tl_entities)
        // The tabs come in this order, so page 0 holds the in-hospital list and page 1 the
        // follow-ups.
        assertEquals(listOf("基线登记", "随访档案"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val inHospital = page(activity, 0).findViewById<RecyclerView>(R.id.rv_entity)
        val inHospitalRows = inHospital.adapter as DossierPatientBedsideListAdapter
        waitUntil("the in-hospital dossier") { inHospitalRows.data.map { it.UID } == listOf("B001") }
        // Delete asks for confirmation in a dialog, and confirming removes the dossier.
        child(inHospital, 0, R.id.tv_entity_delete).performClick()
        latestDialogView(R.id.tv_confirm).performClick()
        waitUntil("the dossier deleted") { inHospitalRows.data.isEmpty() }
        // The row is gone from the store itself, not only from the adapter.
        assertFalse(dossiers.containsKey("B001"))
        assertEquals("档案删除成功", Screens.toastText())

        // Selecting the second tab creates page f1, which page() then finds.
        tabs.getTabAt(1)!!.select()
        val followup = page(activity, 1).findViewById<RecyclerView>(R.id.rv_entity)
        val followupRows = followup.adapter as DossierPatientFollowupListAdapter
        waitUntil("the overdue follow-up") { followupRows.data.map { it.UID } == listOf("F001") && followup.findViewHolderForAdapterPosition(0) != null }
        // The follow-up button opens a date picker, and confirming its default date extends the
        // dossier.
        child(followup, 0, R.id.tv_follow_visit_button).performClick()
        waitUntil("the date picker") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.date_wheel_layout) != null }
        latestDialogView(R.id.tv_confirm).performClick()
        // The wait passes once the reloaded row shows overtime code 2, the same value the store
        // holds below.
        waitUntil("the follow-up extended and reloaded") { followupRows.data.singleOrNull()?.IS_OverTime_Code == "2" }
        val extended = dossiers["F001"] as JsonObject
        assertEquals("2", extended["IS_OVERTIME_CODE"].asString)
        // The strings are compared directly, which orders two timestamps in the same ISO form by
        // time. The new end must lie after day(0).
        assertTrue(extended["VALIDITY_END_DATETIME"].asString > StandIn.server.dossiers.day(0))
        // The toast shows the end as a local date in the system zone, printed by LocalDate in
        // yyyy-MM-dd form.
        val end = java.time.Instant.parse(extended["VALIDITY_END_DATETIME"].asString).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
        assertEquals("已延期至$end", Screens.toastText())
    }

    // ---- job 5: in-hospital import ----

    private fun waitingRows(activity: FragmentActivity) = page(activity, 0).findViewById<RecyclerView>(R.id.rv_entity)
    /**
     * Reads the waiting list on page 0 from the adapter's data.
     */
    private fun waitingNames(activity: FragmentActivity) = (waitingRows(activity).adapter as DossierSZCloudPatientRVAdapter).data.map { it.name }

    private fun openImport(): Pair<DossierMyPatientActivity, DossierImportWayActivity> {
        // The SZCloud flag true makes the add button open the import screen.
        DossierCacheUtil.saveIsSZCloud(true)
        val list = openMyPatients()
        list.findViewById<View>(R.id.iv_my_patient_add).performClick()
        val way = open(DossierImportWayActivity::class.java, shadowOf(list).nextStartedActivity)
        // Drains the queue so later peeks in the tests see only the start caused by the import
        // tap.
        while (shadowOf(way).nextStartedActivityForResult != null) Unit // the starts recorded so far
        waitUntil("the waiting list") { waitingNames(way).isNotEmpty() }
        return list to way
    }

    private fun tapImport(way: DossierImportWayActivity, name: String) {
        val rows = waitingRows(way)
        val position = waitingNames(way).indexOf(name)
        // Rows off screen have no view holder until scrolled into layout. A missing name gives
        // position -1, which never gets a holder, so the wait times out.
        rows.scrollToPosition(position)
        waitUntil("the row of $name") { rows.findViewHolderForAdapterPosition(position) != null }
        child(rows, position, R.id.tv_import).performClick()
    }

    @Test
    fun inHospitalPatientIsImportedIntoANewPatient() = keepingStores {
        // The list activity is not used here.
        val (_, way) = openImport()
        // admitted in the last seven days, not yet imported
        assertTrue("刘德明" in waitingNames(way))
        assertFalse("林志远" in waitingNames(way))

        tapImport(way, "刘德明")
        waitUntil("the create-patient form started") { shadowOf(way).peekNextStartedActivityForResult() != null }
        val request = shadowOf(way).nextStartedActivityForResult
        // The form learns the source type and the hospital case id from these extras.
        assertEquals("1", request.intent.getStringExtra("sourceType"))
        assertEquals("SZ0001", request.intent.getStringExtra("sourceCaseID"))
        val create = openCreatePatient(request.intent)
        // The form is filled from the hospital record, including its episode id.
        waitUntil("the hospital's data in the form") { item(create, "name").data == "刘德明" && item(create, "episode_id").data == "ZY2001" }
        assertEquals("1", item(create, "fchr_sex").data)

        // No sleep is needed, since this is the button's first tap.
        create.findViewById<View>(R.id.btn_confirm).performClick()
        waitUntil("the bedside question") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_message) != null }
        // single throws unless exactly one dossier carries the case id SZ0001.
        val made = dossiers.values.map { it as JsonObject }.single { it["SOURCE_CASE_ID"]?.asString == "SZ0001" }
        assertEquals("1", made["SOURCE_TYPE"].asString)
        assertEquals("刘德明", made["NAME"].asString)
        latestDialogView(R.id.tv_cancel).performClick()

        // The form's result is passed to the import screen by hand, because separately built
        // Robolectric activities do not deliver results to each other.
        shadowOf(way).receiveResult(request.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        // The list must also be non-empty, so a list still empty during reload cannot pass the
        // wait.
        waitUntil("the imported patient off the waiting list") { "刘德明" !in waitingNames(way) && waitingNames(way).isNotEmpty() }
    }

    @Test
    fun importIsRefusedWhenTheEpisodeHasADossier() = keepingStores {
        // Added before the import screen opens, so its episode ZY2002 is already in a dossier when
        // the list loads.
        dossiers["T-ZY"] = Gson().fromJson(
            """{"UID":"T-ZY","PROJECTID":"P01","SYSTEMID":"S02","TYPE":"1","NAME":"何丽萍","EPISODE_ID":"ZY2002","STATUS":"0"}""",
            JsonObject::class.java
        )
        val (_, way) = openImport()
        tapImport(way, "何丽萍")
        waitUntil("the refusal") { Screens.toastText() == "该患者已入组，无需再次入组。" }
        // Nothing was started for a result, because openImport emptied the queue and the refusal
        // starts nothing.
        assertNull(shadowOf(way).peekNextStartedActivityForResult())
    }
}
