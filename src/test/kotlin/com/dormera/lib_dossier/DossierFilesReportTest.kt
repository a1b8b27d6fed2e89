/*
 * Covers two flows: case files uploaded, previewed, deleted and saved into a dossier's form, and
 * dossiers filtered, selected and reported to the platform after a login dialog. Each test seeds
 * or reads rows in the server's dossiers store, opens the screen with open, then taps views,
 * dialogs and popups, idling the main looper after each tap so posted work runs. Dialogs and
 * popups are found again by a view id or an item's text instead of being held. Loads finish later
 * than the taps that start them, so results are awaited with waitUntil. The fixed tall phone size
 * gives the lists and menus room to lay out.
 */
package com.dormera.lib_dossier

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_dossier.DossierTestSupport.DEPARTMENT
import com.dormera.lib_dossier.DossierTestSupport.open
import com.dormera.lib_dossier.DossierTestSupport.signIn
import com.dormera.lib_dossier.DossierTestSupport.waitUntil
import com.dormera.lib_dossier.bedside.model.DossierFileEntity
import com.dormera.lib_dossier.bedside.view.DossierFileUploadActivity
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.bedside.view.fragment.DossierFileUploadFragment
import com.dormera.lib_dossier.entity.widget.DossierEntityListView
import com.dormera.lib_dossier.report.fragment.DossierReportListFragment
import com.dormera.lib_dossier.report.view.DossierReportActivity
import com.dormera.lib_dossier.report.view.DossierReportProActivity
import com.dormera.lib_dossier.util.ReportVerificationCache
import com.dormera.lib_form_collect.FormScreens
import com.dormera.scoringtool.Screens
import com.dormera.scoringtool.StandIn
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.basic.PictureSelectorTransparentActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

/** A dossier's case files and reporting dossiers to the platform, started as the app starts them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DossierFilesReportTest {

    /**
     * A getter, so each use reaches the server's current dossiers map rather than one captured
     * when the test class was made.
     */
    private val store get() = StandIn.server.kind("dossiers")

    @Before
    fun setUp() = signIn()

    /**
     * Seeds a dossier row: UID, entity id E plus the UID, project P01, the system id, TYPE 2 for
     * S03 and 1 otherwise, the UID as name, and the test department, then the extra fields, which
     * overwrite any of these by name. E.g. addDossier("T951", "S02") gives ENTITYID ET951 and TYPE
     * 1.
     */
    private fun addDossier(uid: String, systemId: String, vararg fields: Pair<String, String>) {
        store[uid] = JsonObject().apply {
            listOf("UID" to uid, "ENTITYID" to "E$uid", "PROJECTID" to "P01", "SYSTEMID" to systemId, "TYPE" to if (systemId == "S03") "2" else "1", "NAME" to uid,
                "ATTENDING_UNIT" to DEPARTMENT)
                .plus(fields).forEach { (k, v) -> addProperty(k, v) }
        }
    }

    /**
     * Casts without a check, so it throws if no row has that UID.
     */
    private fun row(uid: String) = store[uid] as JsonObject

    private fun tap(view: View) {
        view.performClick()
        // Idling the main looper runs whatever the click posted, such as a popup or dialog
        // opening, before the test looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Picks [text] in the list popup that is shown (the screens' menus are ListPopupWindows). */
    private fun pickInPopup(text: String) {
        // The popup lives in its own window, so every window's shown views are searched for a
        // ListView that holds an item with this text; first throws if none does.
        val list = Screens.windows().flatMap { Screens.shown(it) }.filterIsInstance<ListView>()
            .first { l -> (0 until l.adapter.count).any { l.adapter.getItem(it).toString() == text } }
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        // performItemClick needs a row view, so one is made from the adapter for that position.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * The most recent dialog that is still showing and holds a view with this id, or null; this
     * tells dialogs apart by their layout.
     */
    private fun shownDialogWith(id: Int) = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /** PictureSelector refuses a second call within 600 ms of its clock; the tests tap it at their own pace. */
    private fun letPictureSelectorAccept() {
        // Resets the library's private static last-tap time to 0 by reflection, then moves the
        // looper clock on by a second, so the next tap is not taken as a repeat.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    private fun picture(name: String, bytes: Int): LocalMedia {
        // A file of the given size in a new temp directory; its bytes count up, so it is never
        // empty and its size is exact.
        val file = File(Files.createTempDirectory("pictures").toFile(), name).apply { writeBytes(ByteArray(bytes) { it.toByte() }) }
        // realPath and path both point at the file, and the JPEG MIME type marks it as an image.
        return LocalMedia().apply { realPath = file.absolutePath; path = file.absolutePath; mimeType = "image/jpeg" }
    }

    // ---- job 5: case files ----

    @Test
    fun caseFilesAreUploadedPreviewedDeletedAndSaved() {
        addDossier("T951", "S02", "STATUS" to "0")
        // A status-0 dossier with a small form, so the collect screen has rows to show and the
        // upload screen has form data to save into.
        row("T951").add("FORM_DATA", JsonObject().apply { addProperty("name", "T951"); addProperty("fchr_sex", "1") })
        val dossier = open(DossierStoreEntityCollectActivity::class.java) {
            DossierStoreEntityCollectActivity.startForResult(it, "ET951", "T951", "S02")
        }
        // The menu is tapped only once the form's rows exist.
        waitUntil("the dossier's form") { FormScreens.rows(dossier.window.decorView, R.id.rv_form_items).isNotEmpty() }
        tap(dossier.findViewById(R.id.iv_menu))
        pickInPopup("文件上传")
        // The menu entry starts the upload screen, which is built here from the intent it queued.
        val upload = Robolectric.buildActivity(DossierFileUploadActivity::class.java, shadowOf(dossier).nextStartedActivity).setup().get()
        val opened = System.currentTimeMillis()
        waitUntil("the case file page, its loading closed") {
            // Ready means the upload fragment has its view and the loading dialog, found by its
            // tv_content, is gone.
            upload.supportFragmentManager.fragments.any { it is DossierFileUploadFragment && it.view != null } && shownDialogWith(R.id.tv_content) == null
        }
        assertTrue(System.currentTimeMillis() - opened < 5000) // at once, and the load's pager refresh keeps the page
        val page = upload.supportFragmentManager.fragments.filterIsInstance<DossierFileUploadFragment>().single()
        // A lambda, so each call reads the adapter's current list after uploads and deletes.
        val files = { page.mAdapter.data }
        assertTrue(files().isEmpty())

        letPictureSelectorAccept()
        tap(page.requireView().findViewById(R.id.file_upload_button))
        // The upload button opens a chooser dialog, and its photo entry opens the picture
        // selector.
        tap(shownDialogWith(R.id.tv_photo)!!.findViewById(R.id.tv_photo))
        // The selector keeps its config in a singleton, so the test reads the limit and the result
        // callback from there.
        val gallery = SelectorProviders.getInstance().selectorConfig
        assertEquals(9, gallery.maxSelectNum) // the form's size less the files it has
        // Hands three pictures to the result listener as if they had been picked: two named JPEGs
        // and one with no extension.
        gallery.onResultCallListener.onResult(arrayListOf(picture("ct-head.jpg", 300), picture("mri-1.jpg", 200), picture("scan", 100)))
        waitUntil("the pictures uploaded") { files().size == 3 && upload.findViewById<View>(R.id.ll_save_container).isShown }
        // Each stored name has a 32-character prefix before the original file name, and
        // substring(32) strips it; the sizes stay as written. E.g. the 300-byte ct-head.jpg is
        // listed as its prefix plus ct-head.jpg, with size 300.
        assertEquals(listOf("ct-head.jpg" to 300L, "mri-1.jpg" to 200L, "scan" to 100L), files().map { it.fileName.substring(32) to it.fileSize })
        // Every listed file must be held in the server's clever file store under its full stored
        // name.
        assertTrue(StandIn.server.clever.files.keys.containsAll(files().map { it.fileName }))
        val rows = FormScreens.rows(page.requireView(), R.id.mConRecy)
        // Rows follow upload order, so the first row shows the first picture's name.
        assertEquals("ct-head.jpg", rows[0].findViewById<TextView>(R.id.tv_name).text.toString())

        letPictureSelectorAccept()
        tap(rows[0])
        // Tapping a row opens the selector's preview activity rather than a screen of the dossier
        // library.
        assertEquals(PictureSelectorTransparentActivity::class.java.name, shadowOf(upload).nextStartedActivity.component!!.className)
        // The one preview item's path ends with a fileName query for the stored name, so the
        // preview fetches the uploaded file.
        assertTrue(SelectorProviders.getInstance().selectorConfig.selectedPreviewResult.single().path.endsWith("?fileName=" + files()[0].fileName))

        // The name is read before the delete, as index 1 points at another file afterwards.
        val deleted = files()[1].fileName
        tap(rows[1].findViewById(R.id.iv_entity_more))
        pickInPopup("删除")
        // Delete goes through the row's more-menu, then the confirm button of the message dialog.
        tap(shownDialogWith(R.id.tv_message)!!.findViewById(R.id.tv_confirm))
        // The toast shows only once the page's file list has been rewritten, so it is part of the
        // wait.
        waitUntil("the second picture deleted, and the page's files rewritten (its toast)") {
            files().size == 2 && !StandIn.server.clever.files.containsKey(deleted) &&
                Screens.toastText() == "删除成功"
        }

        tap(upload.findViewById(R.id.btn_save))
        // Saving writes the file list under case_file in the row's FORM_DATA and hides the save
        // bar.
        waitUntil("the files saved") { row("T951").getAsJsonObject("FORM_DATA")?.has("case_file") == true && !upload.findViewById<View>(R.id.ll_save_container).isShown }
        val saved: List<DossierFileEntity> = Gson().fromJson(row("T951").getAsJsonObject("FORM_DATA")["case_file"].asString,
            object : TypeToken<List<DossierFileEntity>>() {}.type)
        // The saved list keeps the page's names in the page's order.
        assertEquals(files().map { it.fileName }, saved.map { it.fileName })

        // opened again, the screen lists the saved file from the case's data (A00032); the menu takes one tap in 1.5 s
        Thread.sleep(1500)
        tap(dossier.findViewById(R.id.iv_menu))
        pickInPopup("文件上传")
        // A new upload screen, so its list can come only from the data saved above.
        val again = Robolectric.buildActivity(DossierFileUploadActivity::class.java, shadowOf(dossier).nextStartedActivity).setup().get()
        // singleOrNull and the view check let the wait poll while the fragment is still being
        // added.
        waitUntil("the saved file listed") {
            again.supportFragmentManager.fragments.filterIsInstance<DossierFileUploadFragment>().singleOrNull()
                ?.takeIf { it.view != null }?.mAdapter?.data?.map { it.fileName } == saved.map { it.fileName }
        }
    }

    // ---- job 6: report to the platform ----

    private fun reportPage(report: DossierReportActivity) =
        report.supportFragmentManager.fragments.filterIsInstance<DossierReportListFragment>().single().requireView()

    /**
     * The entity list widget inside a report page.
     */
    private fun entityList(page: View) = page.findViewById<DossierEntityListView>(R.id.view_entity_list)

    /**
     * A set, so the order of the rows does not matter.
     */
    private fun names(page: View) = entityList(page).adapter.data.map { it.NAME }.toSet()

    private fun text(page: View, id: Int) = page.findViewById<TextView>(id).text.toString()

    /**
     * Counts stored S02 dossiers of project P01 marked reported (code 1); the test compares
     * against this, not against a fixed number.
     */
    private fun reportedCount() = store.values.map { it as JsonObject }.count {
        it["SYSTEMID"].asString == "S02" && it["PROJECTID"].asString == "P01" && it["REPORTED_STATUS_CSDC_CODE"]?.asString == "1"
    }

    /** The shipped dossiers waiting to be reported: 张建国 and 褚秀兰 thrombolysed, of them only 褚秀兰 passed the audit. */
    @Test
    fun dossiersAreFilteredSelectedAndReportedAfterTheLogin() {
        // Clears the cached platform login, so submit has to ask for it.
        ReportVerificationCache.clearCache()
        // Taken before reporting, so the later count can be checked as exactly one more.
        val reported = reportedCount()
        val report = open(DossierReportActivity::class.java) { DossierReportActivity.start(it, "S02") }
        val page = reportPage(report)
        // Waits for the four waiting dossiers and both counters: 4 waiting, and the reported count
        // taken above.
        waitUntil("the dossiers to report and the counts") {
            names(page) == setOf("张建国", "李秀英", "吴春梅", "褚秀兰") && text(page, R.id.dsb_count) == "4" && text(page, R.id.ysb_count) == "$reported"
        }

        tap(page.findViewById<View>(R.id.report_zljs).findViewById(R.id.cl_container))
        // Opens the treatment filter's popup and picks the thrombolysis entry, leaving two
        // dossiers.
        pickInPopup("溶栓")
        waitUntil("the thrombolysed ones") { names(page) == setOf("张建国", "褚秀兰") }
        // Setting the select-all box checks both remaining rows, and the label reads 2 selected.
        page.findViewById<CheckBox>(R.id.do_all_chebox).isChecked = true
        assertEquals("已选2条", text(page, R.id.select_count))

        tap(page.findViewById(R.id.report_submit))
        val login = shownDialogWith(R.id.et_user)!!
        login.findViewById<EditText>(R.id.et_user).setText("platform-user")
        login.findViewById<EditText>(R.id.et_pas).setText("secret")
        // The cache was cleared, so submit asks for a login; the user and password are typed and
        // confirmed.
        tap(login.findViewById(R.id.tv_confirm))
        var started: android.content.Intent? = null
        // started keeps the first intent found, because nextStartedActivity takes it off the
        // queue.
        waitUntil("the upload screen") { started = started ?: shadowOf(report).nextStartedActivity; started != null }
        // After the login the cache no longer asks for one.
        assertFalse(ReportVerificationCache.isLoginNeeded())
        assertEquals(DossierReportProActivity::class.java.name, started!!.component!!.className)

        val pro = Robolectric.buildActivity(DossierReportProActivity::class.java, started).setup().get()
        // The upload screen names how many dossiers it sends, then finishes on its own when done.
        assertEquals("本次上报病案数：2", pro.findViewById<TextView>(R.id.tv3).text.toString())
        waitUntil("the upload to end") { pro.isFinishing }
        val end = shownDialogWith(R.id.do_report_success)!!
        // One success and one failure, as only one of the two selected passed the audit; B012 is
        // the row marked reported.
        assertEquals("上报成功：1条", end.findViewById<TextView>(R.id.do_report_success).text.toString())
        assertEquals("上报失败：1条", end.findViewById<TextView>(R.id.do_report_error).text.toString())
        assertEquals("1", row("B012")["REPORTED_STATUS_CSDC_CODE"].asString)

        // Closing the result dialog reloads the list, which keeps only the dossier that failed.
        tap(end.findViewById(R.id.tv_cancel))
        waitUntil("the list without the reported one") { names(page) == setOf("张建国") && text(page, R.id.dsb_count) == "1" }
        // A new report screen reads the reported count from the server again.
        val again = reportPage(open(DossierReportActivity::class.java) { DossierReportActivity.start(it, "S02") })
        waitUntil("the reported count up by one") { text(again, R.id.ysb_count) == "${reported + 1}" }
    }

    /** Nothing selected is refused; select-all and taps stop at 50 dossiers (the shipped waiting follow-ups and the test's, 51). */
    @Test
    fun theReportListSelectsAtMostFifty() {
        // Counts the seeded S03 dossiers already waiting (reported code 2), so the test adds just
        // enough to reach 51. E.g. with 3 seeded it adds 48, T9701 to T9748.
        val shipped = store.values.count { (it as JsonObject).run { this["SYSTEMID"].asString == "S03" && this["REPORTED_STATUS_CSDC_CODE"]?.asString == "2" } }
        val uids = (1..51 - shipped).map { "T97%02d".format(it) }
        uids.forEach { addDossier(it, "S03", "STATUS" to "3", "REPORTED_STATUS_CSDC_CODE" to "2") }
        // finally removes the added rows even when an assertion fails, so other tests see the
        // seeded store.
        try {
            val report = open(DossierReportActivity::class.java) { DossierReportActivity.start(it, "S03") }
            val page = reportPage(report)
            val adapter = entityList(page).adapter
            // The first load shows 50 of the 51.
            waitUntil("the first 50") { adapter.data.size == 50 }
            tap(page.findViewById(R.id.report_submit))
            assertEquals(null, shownDialogWith(R.id.et_user))
            // With nothing selected, submit shows no login dialog and starts no screen.
            assertTrue(shadowOf(report).nextStartedActivity == null)

            val rv = entityList(page).findViewById<RecyclerView>(R.id.rv_entity)
            // One tap on a row selects that row.
            tap(rv.findViewHolderForAdapterPosition(0)!!.itemView)
            assertEquals("已选1条", text(page, R.id.select_count))
            // Scrolling to the end loads the next row, and that reload clears the selection.
            rv.scrollToPosition(adapter.itemCount - 1)
            waitUntil("the 51st") { adapter.data.size == 51 }
            assertEquals("已选0条", text(page, R.id.select_count))
            assertEquals(0, adapter.data.count { it.SELECT }) // a reload drops the selection, rows and count alike
            // Select-all stops at 50, leaving the 51st row unchecked.
            page.findViewById<CheckBox>(R.id.do_all_chebox).isChecked = true
            assertEquals("已选50条", text(page, R.id.select_count))
            assertEquals(50, adapter.data.count { it.SELECT })
            assertFalse(adapter.data[50].SELECT)

            rv.scrollToPosition(50)
            waitUntil("the 51st row shown") { rv.findViewHolderForAdapterPosition(50) != null }
            // Tapping the 51st row while 50 are selected is refused, so neither the row nor the
            // count changes.
            tap(rv.findViewHolderForAdapterPosition(50)!!.itemView)
            assertFalse(adapter.data[50].SELECT)
            assertEquals("已选50条", text(page, R.id.select_count))
        } finally {
            uids.forEach { store.remove(it) }
        }
    }
}
