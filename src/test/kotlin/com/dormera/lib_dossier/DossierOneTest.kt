/*
 * Drives the dossier screens under Robolectric against the rows in StandIn.server's "dossiers"
 * kind. Most tests seed a row of their own, start a screen through its public start method, and
 * tap views. They then check both what the screen shows and what ended up in the row. Screen work
 * completes asynchronously, so checks go through waitUntil, and tap idles the main looper after
 * each click. Form values are read back from the row's FORM_DATA object and also from the screen's
 * CollectViewModel. The time-axis tests store local times as UTC instants and check the minute
 * intervals the screen derives from them.
 */
package com.dormera.lib_dossier

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_dossier.DossierTestSupport.open
import com.dormera.lib_dossier.DossierTestSupport.signIn
import com.dormera.lib_dossier.DossierTestSupport.waitUntil
import com.dormera.lib_dossier.bedside.adapter.DossierExamineErrorListAdapter
import com.dormera.lib_dossier.bedside.view.DossierEntityAuditActivity
import com.dormera.lib_dossier.bedside.view.DossierTimeAxisActivity
import com.dormera.lib_dossier.entity.model.response.CaseInfo
import com.dormera.scoringtool.Screens.toastText
import com.dormera.scoringtool.StandIn
import com.google.gson.Gson
import com.google.gson.JsonObject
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
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.webview.DossierWebViewActivity
import com.dormera.lib_form_collect.FormScreens

/** One dossier's screens (the dossier itself, audit, time axis), started as the app starts them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DossierOneTest {

    /**
     * A getter, so the kind is looked up again on every access; tests index it by dossier UID.
     */
    private val store get() = StandIn.server.kind("dossiers")

    /**
     * Runs signIn before every test, so each screen is opened after signing in.
     */
    @Before
    fun setUp() = signIn()

    /** A dossier of the test's own, so the seeded ones stay as they are for the other tests. */
    private fun addDossier(uid: String, vararg fields: Pair<String, String>) {
        // The defaults are added first and the caller's fields after them. addProperty replaces an
        // existing key, so a caller's pair overrides a default: NAME passed by the follow-up test
        // replaces the default name. ENTITYID defaults to "E" plus the UID, which openDossier
        // relies on.
        store[uid] = JsonObject().apply {
            listOf("UID" to uid, "ENTITYID" to "E$uid", "PROJECTID" to "P01", "SYSTEMID" to "S02", "TYPE" to "1", "NAME" to "孙立新")
                .plus(fields).forEach { (k, v) -> addProperty(k, v) }
        }
    }

    /**
     * The cast throws if nothing is stored under uid, so tests read only rows they added.
     */
    private fun row(uid: String) = store[uid] as JsonObject

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling runs whatever the click posted to the main looper, so the next assertion sees it.
        // Work that finishes later still needs waitUntil.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * The audit screen's success and error dialogs both hold do_report_auth_info, so this finds
     * either one. It gives null while neither is showing, which the waits poll for.
     */
    private fun examineDialog() = ShadowDialog.getShownDialogs().lastOrNull {
        it.isShowing && it.findViewById<View>(R.id.do_report_auth_info) != null
    }

    // ---- job 2: audit a committed dossier ----

    @Test
    fun auditPassReturnsTheNewStatus() {
        // Status "2" with an ID number and admission date is a dossier ready for audit. The audit
        // test that leaves both out gets the data-check errors instead.
        addDossier("T701", "STATUS" to "2", "ID_NUMBER" to "110101196001010011", "ADMISSIONDATE" to "2026-03-01T00:00:00.000Z")
        val audit = open(DossierEntityAuditActivity::class.java) { DossierEntityAuditActivity.startForResult(it, "T701", "2") }
        // Choosing "passed" and confirming moves the row from status 2 to 3 and stores the typed
        // opinion.
        tap(audit, R.id.tv_passed)
        audit.findViewById<EditText>(R.id.et_audit_opinion).setText("资料完整")
        tap(audit, R.id.btn_confirm)
        waitUntil("the success dialog") { examineDialog() != null }
        assertEquals("3", row("T701")["STATUS"].asString)
        assertEquals("资料完整", row("T701")["AUDIT_OPINION"].asString)

        // The result is checked only after the dialog is dismissed and the screen is finishing, so
        // the test dismisses it first.
        examineDialog()!!.dismiss()
        waitUntil("the result") { audit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(audit).resultCode)
        val result = shadowOf(audit).resultIntent
        // caseInfo comes back as a JSON string, parsed into CaseInfo here; its Status holds the
        // new status.
        assertEquals("3", Gson().fromJson(result.getStringExtra("caseInfo"), CaseInfo::class.java).Status)
        assertEquals("资料完整", result.getStringExtra("auditOpinion"))
    }

    @Test
    fun auditFailKeepsTheOpinion() {
        addDossier("T702", "STATUS" to "2", "ID_NUMBER" to "110101196001010022", "ADMISSIONDATE" to "2026-03-01T00:00:00.000Z")
        val audit = open(DossierEntityAuditActivity::class.java) { DossierEntityAuditActivity.startForResult(it, "T702", "2") }
        // Choosing "no pass" moves the row from 2 to 4 instead, keeping the opinion both in the
        // row and in the result.
        tap(audit, R.id.tv_no_pass)
        audit.findViewById<EditText>(R.id.et_audit_opinion).setText("发病时间缺失")
        tap(audit, R.id.btn_confirm)
        waitUntil("the success dialog") { examineDialog() != null }
        assertEquals("4", row("T702")["STATUS"].asString)
        assertEquals("发病时间缺失", row("T702")["AUDIT_OPINION"].asString)
        examineDialog()!!.dismiss()
        waitUntil("the result") { audit.isFinishing }
        assertEquals("4", Gson().fromJson(shadowOf(audit).resultIntent.getStringExtra("caseInfo"), CaseInfo::class.java).Status)
    }

    @Test
    fun auditNeedsAResultChosen() {
        addDossier("T703", "STATUS" to "2")
        val audit = open(DossierEntityAuditActivity::class.java) { DossierEntityAuditActivity.startForResult(it, "T703", "2") }
        // Confirming with no result tapped stops at a toast: the row keeps status 2 and the screen
        // stays open.
        tap(audit, R.id.btn_confirm)
        assertEquals("请选择审核结果", toastText())
        assertEquals("2", row("T703")["STATUS"].asString)
        assertFalse(audit.isFinishing)
    }

    @Test
    fun auditOfDataFailingTheCheckListsTheErrorsAndReturnsNothing() {
        // This row has no ID_NUMBER or ADMISSIONDATE, so the audit is refused and the dialog lists
        // one error per missing field.
        addDossier("T704", "STATUS" to "2")
        val audit = open(DossierEntityAuditActivity::class.java) { DossierEntityAuditActivity.startForResult(it, "T704", "2") }
        tap(audit, R.id.tv_passed)
        tap(audit, R.id.btn_confirm)
        waitUntil("the error dialog") { examineDialog() != null }
        val dialog = examineDialog()!!
        val errors = dialog.findViewById<RecyclerView>(R.id.error_msg_recy).adapter as DossierExamineErrorListAdapter
        assertEquals(listOf("身份证号未填写", "入院时间未填写"), errors.data) // the "ID为：" part is dropped
        assertEquals("2", row("T704")["STATUS"].asString)
        dialog.dismiss()
        waitUntil("the screen to close") { audit.isFinishing }
        // Closing the error dialog finishes the screen without a result intent.
        assertNull(shadowOf(audit).resultIntent)
    }

    @Test
    fun auditStartRefusesMissingIds() {
        // A bare host activity, so nextStartedActivity shows whether startForResult launched
        // anything.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // startForResult reports a refusal by returning false and showing a toast. An empty
        // caseUid and a null current status each have their own message.
        assertFalse(DossierEntityAuditActivity.startForResult(host, "", "2"))
        assertEquals("caseUid不能为空", toastText())
        assertFalse(DossierEntityAuditActivity.startForResult(host, "T705", null))
        assertEquals("获取当前状态失败", toastText())
        assertNull(shadowOf(host).nextStartedActivity)
    }

    // ---- job 1: open, edit, save, commit, withdraw; job 3: report, sync, referral ----

    /** The dossier's saved form data (FORM_DATA, identifier → value), as A00038 hands it out. */
    private fun formData(uid: String, vararg items: Pair<String, String>) =
        row(uid).add("FORM_DATA", JsonObject().apply { items.forEach { (k, v) -> addProperty(k, v) } })

    /**
     * Null when the row has no FORM_DATA or lacks the identifier, so waits on a saved value simply
     * keep polling.
     */
    private fun saved(uid: String, identifier: String) = row(uid).getAsJsonObject("FORM_DATA")?.get(identifier)?.asString

    /** A committable dossier: the data the server's check asks for and the form's required items. */
    private fun addFilledDossier(uid: String, vararg fields: Pair<String, String>) {
        // The spread comes after the defaults, so a caller's ID_NUMBER or other field replaces
        // them (see addDossier).
        addDossier(uid, "ID_NUMBER" to "110101196001010099", "ADMISSIONDATE" to "2026-03-01T00:00:00.000Z", *fields)
        // JsonObject.add overwrites the key, so this replaces any FORM_DATA the row already had.
        formData(uid, "name" to "孙立新", "fchr_sex" to "1")
    }

    /** Opens dossier [uid] as the dossier list's row does and waits for its form's items. */
    private fun openDossier(uid: String, sourceCaseId: String = "", sourceType: String = ""): DossierStoreEntityCollectActivity {
        val screen = open(DossierStoreEntityCollectActivity::class.java) {
            // The entity id is "E" plus uid, matching the ENTITYID addDossier writes. assertTrue
            // fails the test if startForResult refuses.
            assertTrue(DossierStoreEntityCollectActivity.startForResult(it, "E$uid", uid, "S02", sourceCaseId, sourceType))
        }
        // The form's rows load asynchronously; until rv_form_items has a row, the screen cannot be
        // edited.
        waitUntil("the dossier's form") { FormScreens.rows(screen.window.decorView, R.id.rv_form_items).isNotEmpty() }
        return screen
    }

    /**
     * isShown is true only if the view and all its ancestors are visible, so a button inside a
     * hidden container counts as not shown.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).isShown

    /**
     * Tests filter this list down to the areas shown and expect exactly one for each status.
     */
    private val stateButtons = listOf(R.id.btn_save, R.id.btn_commit, R.id.ll_have_commit_container, R.id.re_commit_container, R.id.cancel_audit_container)

    /** Taps the form row titled [title] and types [text] into its edit dialog. */
    private fun edit(screen: Activity, title: String, text: String) {
        FormScreens.rowWith(screen.window.decorView, R.id.rv_form_items, title).performClick()
        // The edit dialog appears asynchronously; the wait checks that the latest dialog is
        // showing and has the et_content field.
        waitUntil("the dialog of $title") { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.et_content) != null } == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_content).setText(text)
        // Confirming changes the form in memory only; the row's FORM_DATA changes after btn_save,
        // as the unsaved-edit test shows.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
    }

    /**
     * ViewModelProvider hands back the instance already held in screen's ViewModelStore for this
     * class, so tests see the activity's own form.
     */
    private fun collectViewModel(screen: DossierStoreEntityCollectActivity) =
        ViewModelProvider(screen)[com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel::class.java]

    /** The next screen [activity] starts, waited for. */
    private fun nextStarted(activity: Activity, what: String): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first one found is kept across
        // polls rather than dropped.
        waitUntil(what) { intent = intent ?: shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    @Test
    fun dossierOpensEditsSavesCommitsAndWithdraws() {
        // Status "0" is an uncommitted dossier; CASE_ID and EPISODE_ID appear in the header views
        // checked next.
        addFilledDossier("T901", "STATUS" to "0", "CASE_ID" to "C901", "EPISODE_ID" to "ZY901")
        val screen = openDossier("T901")
        assertEquals("C901", screen.findViewById<TextView>(R.id.tv_entity_number_number).text.toString())
        assertEquals("ZY901", screen.findViewById<TextView>(R.id.tv_in_hospital_number).text.toString())
        waitUntil("the commit button") { shown(screen, R.id.btn_commit) }

        // An edit makes the form dirty, which replaces the commit button with the save button
        // until the save succeeds.
        edit(screen, "姓名", "孙立新甲")
        waitUntil("the save button instead") { shown(screen, R.id.btn_save) && !shown(screen, R.id.btn_commit) }
        tap(screen, R.id.btn_save)
        waitUntil("the edit saved") { saved("T901", "name") == "孙立新甲" && shown(screen, R.id.btn_commit) }
        assertEquals("保存成功", toastText())

        // Commit moves the row to status 2 and shows the committed area. btn_cancel_commit then
        // sets it back to 0 and brings commit back.
        tap(screen, R.id.btn_commit)
        waitUntil("the dossier committed") { row("T901")["STATUS"].asString == "2" && shown(screen, R.id.ll_have_commit_container) }
        tap(screen, R.id.btn_cancel_commit)
        waitUntil("the commit withdrawn") { row("T901")["STATUS"].asString == "0" && shown(screen, R.id.btn_commit) }
        // By now the screen has set RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    /** On opening, a form cached under an older edition is fetched again, beside a form not cached. */
    @Test
    fun aDossierFetchesAFormWhoseCachedDesignIsOlder() {
        addFilledDossier("T909", "STATUS" to "0")
        // The first open fills the form cache; finishing that screen lets the second open start
        // anew.
        openDossier("T909").finish()
        val cache = com.dormera.lib_form_collect.util.CollectFormCacheUtil
        // Form 8222 is cached again with edition "0.9", older than the "1.1" expected after
        // reopening, and 8228 is dropped. Reopening must fetch both.
        cache.saveForm("8222", cache.getForm("8222")!!.copy(edition = "0.9"))
        cache.removeForm("8228")
        openDossier("T909")
        waitUntil("the current edition cached") { cache.getFormEdition("8222") == "1.1" && cache.getForm("8228") != null }
    }

    @Test
    fun aCommitFailingTheDataCheckIsRefusedWithItsErrors() {
        // Unlike addFilledDossier, this row lacks ID_NUMBER and ADMISSIONDATE, so the save
        // succeeds but the commit's check fails.
        addDossier("T907", "STATUS" to "0")
        formData("T907", "name" to "孙立新", "fchr_sex" to "1")
        val screen = openDossier("T907")
        edit(screen, "姓名", "孙立新乙")
        waitUntil("the save button") { shown(screen, R.id.btn_save) }
        tap(screen, R.id.btn_save)
        waitUntil("the edit saved") { saved("T907", "name") == "孙立新乙" && shown(screen, R.id.btn_commit) }
        tap(screen, R.id.btn_commit)
        // The check's messages come joined by "，" in one toast. The row stays at status 0 and
        // commit stays available.
        waitUntil("the refusal") { toastText() == "身份证号未填写，入院时间未填写" }
        assertEquals("0", row("T907")["STATUS"].asString)
        assertTrue(shown(screen, R.id.btn_commit))
    }

    @Test
    fun dossierStartRefusesMissingIds() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // An empty entityId alone is refused, even with a caseUid given; the source ids take their
        // defaults here.
        assertFalse(DossierStoreEntityCollectActivity.startForResult(host, "", "T900", "S02"))
        assertEquals("entityId或caseUid为空", toastText())
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun leavingWithUnsavedEditsAsksAndRestoresTheData() {
        addFilledDossier("T902", "STATUS" to "0")
        val screen = openDossier("T902")
        edit(screen, "姓名", "未保存的名字")
        waitUntil("the save button") { shown(screen, R.id.btn_save) }

        // Back with unsaved edits asks for confirmation instead of closing.
        screen.onBackPressed()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("数据尚未保存，确定放弃修改吗？", ask.findViewById<TextView>(R.id.tv_message).text.toString())
        assertFalse(screen.isFinishing)
        // Confirming closes the screen and puts the form items back to their saved values. Both
        // the view model and the row then hold the original name.
        ask.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("the screen to close") { screen.isFinishing }
        val name = collectViewModel(screen).getEnableFormItems("8222", "fcrt_item").first { it.designData?.identifier == "name" }
        assertEquals("孙立新", name.data)
        assertEquals("孙立新", saved("T902", "name"))
    }

    /** The action area per status: commit (0), withdraw and audit (2), undo the audit (3), recommit with the opinion (4). */
    @Test
    fun theButtonsShownFollowTheStatus() {
        // Each status gets its own row (T910, T912, T913, T914), so the loop opens four separate
        // screens.
        for ((status, button) in listOf("0" to R.id.btn_commit, "2" to R.id.ll_have_commit_container, "3" to R.id.cancel_audit_container, "4" to R.id.re_commit_container)) {
            addFilledDossier("T91$status", "STATUS" to status, "AUDIT_OPINION" to "发病时间缺失")
            val screen = openDossier("T91$status")
            waitUntil("the buttons of status $status") { stateButtons.filter { shown(screen, it) } == listOf(button) }
            // Only the status-4 screen is checked through tv_audit_opinion_2; its popup must carry
            // the AUDIT_OPINION stored in the row.
            if (status == "4") {
                tap(screen, R.id.tv_audit_opinion_2)
                val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
                assertEquals("发病时间缺失", popup.contentView.findViewById<TextView>(R.id.tv_audit_opinion).text.toString())
            }
        }
    }

    @Test
    fun auditFromTheDossierScreenHandsTheNewStatusBack() {
        addFilledDossier("T905", "STATUS" to "2")
        val screen = openDossier("T905")
        waitUntil("the audit button") { shown(screen, R.id.btn_audit) }
        tap(screen, R.id.btn_audit)
        // The audit screen is requested with code 226. It is built here from that intent, because
        // Robolectric records started intents without launching them.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(226, request.requestCode)
        val audit = Robolectric.buildActivity(DossierEntityAuditActivity::class.java, request.intent).setup().get()
        tap(audit, R.id.tv_passed)
        audit.findViewById<EditText>(R.id.et_audit_opinion).setText("资料完整")
        tap(audit, R.id.btn_confirm)
        waitUntil("the success dialog") { examineDialog() != null }
        examineDialog()!!.dismiss()
        waitUntil("the audit result") { audit.isFinishing }

        // receiveResult hands the audit's code and intent to the dossier screen as
        // onActivityResult would. That moves the screen to the passed state, status 3.
        shadowOf(screen).receiveResult(request.intent, shadowOf(audit).resultCode, shadowOf(audit).resultIntent)
        waitUntil("the passed dossier's buttons") { stateButtons.filter { shown(screen, it) } == listOf(R.id.cancel_audit_container) }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // tv_audit_opinion now shows the opinion just returned by the audit screen.
        tap(screen, R.id.tv_audit_opinion)
        val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals("资料完整", popup.contentView.findViewById<TextView>(R.id.tv_audit_opinion).text.toString())
    }

    @Test
    fun reportPagesOpenInHospitalDataSyncsAndTheReferralIsSent() {
        addFilledDossier("T906", "STATUS" to "0", "SOURCE_CASE_ID" to "SZ0006")
        val screen = openDossier("T906", sourceCaseId = "SZ0006", sourceType = "1")

        // Each report button starts DossierWebViewActivity. Its page URL ends with the dossier UID
        // and the button's type, R01 or R03 here.
        for ((button, type) in listOf(R.id.ll_report to "R01", R.id.ll_chaosheng_report to "R03")) {
            tap(screen, button)
            val page = nextStarted(screen, "the $type report page")
            assertEquals(DossierWebViewActivity::class.java.name, page.component!!.className)
            val web = Robolectric.buildActivity(DossierWebViewActivity::class.java, page).setup().get()
            assertTrue(shadowOf(web.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl.endsWith("/report/T906?type=$type"))
        }

        // The sync entry appears for this dossier, which was opened with a source case id and
        // source type. The sync ends in a dialog holding tv_info.
        waitUntil("the sync entry") { shown(screen, R.id.tv_sync_data) }
        tap(screen, R.id.tv_sync_data)
        waitUntil("the sync's end dialog") { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tv_info) != null } == true }

        // The referral is an intent matched by action, carrying the dossier's row as JSON in the
        // "referral" extra.
        tap(screen, R.id.ll_zhuan_zhen)
        val referral = nextStarted(screen, "the referral")
        assertEquals("com.dormera.emr.lstd_public.referral", referral.action)
        assertEquals("T906", Gson().fromJson(referral.getStringExtra("referral"), JsonObject::class.java)["UID"].asString)
    }

    /** A dossier whose data the in-hospital import filled in reminds once (A00038, A00039), then syncs. */
    @Test
    fun aFilledInDossierRemindsOnceThenSyncs() {
        // REMIND_CODE "1" makes the screen show a reminder dialog as it opens.
        addFilledDossier("T908", "STATUS" to "0", "SOURCE_CASE_ID" to "SZ0006", "REMIND_CODE" to "1")
        openDossier("T908", sourceCaseId = "SZ0006", sourceType = "1")
        waitUntil("the reminder") { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tv_info) != null } == true }
        val reminder = ShadowDialog.getLatestDialog()
        // Cancelling the reminder sets REMIND_CODE to "0" in the row, and then the sync runs. The
        // wait asks for a dialog other than the reminder, so the reminder is not taken for the
        // sync's end dialog.
        reminder.findViewById<View>(R.id.tv_cancel).performClick()
        waitUntil("the reminder seen and the sync's end dialog") {
            row("T908")["REMIND_CODE"].asString == "0" && ShadowDialog.getLatestDialog().let { it !== reminder && it.isShowing && it.findViewById<View>(R.id.tv_info) != null }
        }
    }

    /**
     * Reads the in-memory value of an enabled item in form 8222's "fcrt_item" group, not the saved
     * FORM_DATA.
     */
    private fun item(screen: DossierStoreEntityCollectActivity, identifier: String) =
        collectViewModel(screen).getEnableFormItems("8222", "fcrt_item").first { it.designData?.identifier == identifier }.data

    @Test
    fun menuListsThePatientsFollowupsAndOpensOne() {
        // the seeded patient 张建国 (by the ID number) has the 3-month follow-up F001
        addFilledDossier("T907", "STATUS" to "0", "NAME" to "张建国", "ID_NUMBER" to "110101195805060011")
        val screen = openDossier("T907")
        // The dossier screen's view model is this subclass, which holds the patient's follow-up
        // list.
        val viewModel = collectViewModel(screen) as com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntityCollectViewModel
        // The follow-up list loads asynchronously, so the menu is tapped only after it has
        // arrived.
        waitUntil("the patient's follow-ups") { viewModel.followupListLiveData.value != null }
        tap(screen, R.id.iv_menu)
        // pick taps the "3月随访" entry in one of the open windows. The started intent opens that
        // follow-up as another dossier screen with its own case, entity and system ids.
        assertTrue(com.dormera.scoringtool.Screens.windows().any { com.dormera.scoringtool.Screens.pick(it, "3月随访") })
        val followup = nextStarted(screen, "the follow-up dossier")
        assertEquals(DossierStoreEntityCollectActivity::class.java.name, followup.component!!.className)
        assertEquals("F001", followup.getStringExtra("caseUid"))
        assertEquals("FE001", followup.getStringExtra("entityId"))
        assertEquals("S03", followup.getStringExtra("systemId"))
    }

    @Test
    fun syncAsksThenWritesTheInHospitalDataIntoTheOpenForm() {
        // SOURCE_CASE_ID and SOURCE_TYPE tie the dossier to in-hospital data, which makes the sync
        // entry appear.
        addFilledDossier("T909", "STATUS" to "0", "SOURCE_CASE_ID" to "SZ0006", "SOURCE_TYPE" to "1")
        val screen = openDossier("T909", sourceCaseId = "SZ0006", sourceType = "1")
        waitUntil("the sync entry of the form with in-hospital data") { shown(screen, R.id.tv_sync_data) }
        tap(screen, R.id.tv_sync_data)
        // Matched by its message text, not merely by having tv_message.
        fun question() = ShadowDialog.getShownDialogs().lastOrNull {
            it.isShowing && it.findViewById<TextView>(R.id.tv_message)?.text?.toString() == "同步将覆盖已填写的数据，是否继续同步？"
        }
        waitUntil("the overwrite question") { question() != null }
        // Before confirming, the form still holds the saved name.
        assertEquals("孙立新", item(screen, "name"))
        question()!!.findViewById<View>(R.id.tv_confirm).performClick()
        // After confirming, the in-hospital values overwrite the form items in memory. That makes
        // the form dirty and shows the save button.
        waitUntil("the in-hospital data in the form") { item(screen, "name") == "张建国" && shown(screen, R.id.btn_save) }
        assertEquals("110101195805060011", item(screen, "id_number"))
        assertEquals("数据已同步", toastText())
    }

    // ---- job 4: the time axis ----

    /** Stroke times saved in the dossier's form 8222, given as the local times the form shows (it keeps them in UTC). */
    private fun times(uid: String, vararg items: Pair<String, String>) = formData(uid, *items.map { (k, v) ->
        k to java.time.LocalDateTime.parse(v.replace(' ', 'T')).atZone(java.time.ZoneId.systemDefault()).toInstant().toString()
    }.toTypedArray())

    /**
     * con1_recy is the interval grid and con2_recy the timeline. The helpers below read only
     * laid-out children, which is what childCount counts.
     */
    private fun grid(axis: Activity) = axis.findViewById<RecyclerView>(R.id.con1_recy)
    private fun timeline(axis: Activity) = axis.findViewById<RecyclerView>(R.id.con2_recy)
    /**
     * Each child must hold a TextView with the given id, or the lookup throws.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    /**
     * Maps each child, in order, to whether its iv_error mark is visible.
     */
    private fun errorShown(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<ImageView>(R.id.iv_error).visibility == View.VISIBLE }

    @Test
    fun timeAxisShowsTheIntervalsAndTheTimelineFromTheStoredTimes() {
        // The row starts without form data; times then stores the stroke times as UTC instants.
        addDossier("T801")
        times(
            "T801", "onset_time" to "2026-03-02 08:10", "arrival_time" to "2026-03-02 09:40",
            "needle_time" to "2026-03-02 10:25", "puncture_time" to "2026-03-02 15:10"
        )
        val axis = open(DossierTimeAxisActivity::class.java) { DossierTimeAxisActivity.start(it, "孙立新", "S02", "T801") }
        // Six cells are expected, one per interval, whether or not its times are stored.
        waitUntil("the grid") { grid(axis).childCount == 6 }
        assertEquals(View.VISIBLE, axis.findViewById<View>(R.id.con1).visibility)
        assertEquals(listOf("ODT", "ONT", "DNT", "OPT", "DPT", "DRT"), texts(grid(axis), R.id.zksj_name))
        // Each value is minutes between two times. ODT is arrival 09:40 minus onset 08:10 = 90,
        // and OPT is puncture 15:10 minus onset 08:10 = 420. DRT needs a recanalisation time, so
        // it shows 不详.
        assertEquals(listOf("90", "135", "45", "420", "330", "不详"), texts(grid(axis), R.id.zksj_values))
        assertEquals(listOf("发病-到院", "发病-溶栓", "到院-溶栓", "发病-穿刺", "到院-穿刺", "到院-再通"), texts(grid(axis), R.id.zksj_info))
        // DPT 330 is within 1-360 and OPT 420 within 1-1440: no interval is out of range here
        assertEquals(List(6) { false }, errorShown(grid(axis)))

        // The timeline lists only the stored times in time order, so the puncture time comes last.
        assertEquals(View.VISIBLE, axis.findViewById<View>(R.id.con2).visibility)
        assertEquals(listOf("发病时间", "到院时间", "溶栓时间", "穿刺时间"), texts(timeline(axis), R.id.time_axjs_title))
        assertEquals("2026-03-02 15:10", texts(timeline(axis), R.id.time_axjs_values).last())
        assertEquals(View.GONE, axis.findViewById<View>(R.id.empty_layout).visibility)
        // The toolbar title is the name passed to start plus "-时间轴".
        assertEquals("孙立新-时间轴", axis.findViewById<View>(R.id.jh_toolbar_view).let { bar ->
            com.dormera.scoringtool.Screens.shown(bar).filterIsInstance<TextView>().first { it.text.contains("时间轴") }.text.toString()
        })
    }

    @Test
    fun timeAxisMarksIntervalsOutOfRangeAndTimesBeforeTheOnset() {
        addDossier("T802")
        // The recanalisation time 07:30 is earlier than the onset at 08:00.
        times("T802", "onset_time" to "2026-03-02 08:00", "arrival_time" to "2026-03-02 16:30", "recanal_time" to "2026-03-02 07:30")
        val axis = open(DossierTimeAxisActivity::class.java) { DossierTimeAxisActivity.start(it, "孙立新", "S02", "T802") }
        waitUntil("the grid") { grid(axis).childCount == 6 }
        // ODT 510 > 360; DRT -540 < 1; the others are unknown
        assertEquals(listOf("510", "不详", "不详", "不详", "不详", "-540"), texts(grid(axis), R.id.zksj_values))
        // ODT (16:30 minus 08:00 = 510) and DRT (07:30 minus 16:30 = -540) are marked; cells
        // showing 不详 are not.
        assertEquals(listOf(true, false, false, false, false, true), errorShown(grid(axis)))
        // the timeline is sorted by time; the recanalisation before the onset is marked
        assertEquals(listOf("再通时间", "发病时间", "到院时间"), texts(timeline(axis), R.id.time_axjs_title))
        assertEquals(listOf(true, false, false), errorShown(timeline(axis)))

        // tapping a marked interval shows its range in the popup
        grid(axis).getChildAt(0).performClick()
        // Idling lets the popup opened by the click show before latestPopupWindow is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        // The first cell is ODT, so the popup names ODT's range.
        assertEquals("正常取值范围0-360", popup.contentView.findViewById<TextView>(R.id.msg).text.toString())
    }

    @Test
    fun timeAxisWithoutStoredTimesShowsTheEmptyView() {
        addDossier("T803")
        // This row has no FORM_DATA, so no time is stored.
        val axis = open(DossierTimeAxisActivity::class.java) { DossierTimeAxisActivity.start(it, "孙立新", "S02", "T803") }
        // With nothing to show, the empty layout replaces both the grid and the timeline.
        waitUntil("the empty view") { axis.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, axis.findViewById<View>(R.id.con1).visibility)
        assertEquals(View.GONE, axis.findViewById<View>(R.id.con2).visibility)
    }
}
