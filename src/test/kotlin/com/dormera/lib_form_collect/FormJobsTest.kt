/*
 * Drives the form collection screens and their CollectViewModel end to end under Robolectric, each
 * test starting from a CollectActivity launched in open() and waiting until its list shows five
 * forms. Tests either act through the UI, tapping rows of rv_forms and rv_form_items and answering
 * the dialogs that open, or call the shared view model directly through change and run, then read
 * the outcome back with item and ids. run launches a suspend block on the activity's
 * lifecycleScope and idles the main looper until it finishes, so view-model calls proceed as they
 * would from the screens. Because item and ids only see enabled items, a missing identifier means
 * the rules hid it.
 */
package com.dormera.lib_form_collect

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dormera.lib_form_collect.FormScreens.launch
import com.dormera.lib_form_collect.FormScreens.rowWith
import com.dormera.lib_form_collect.FormScreens.rows
import com.dormera.lib_form_collect.FormScreens.texts
import com.dormera.lib_form_collect.FormScreens.viewModel
import com.dormera.lib_form_collect.FormScreens.waitUntil
import com.dormera.lib_form_collect.collect.view.CollectActivity
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_form_collect.model.GetFormRequestData
import com.dormera.lib_form_collect.network.FormCollectApiConstant
import com.dormera.lib_form_collect.scan.CustomCaptureActivity
import com.dormera.lib_form_collect.test.view.CustomSingleFormCollectTestActivity
import com.dormera.lib_form_collect.util.FCCacheUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.STUserBean
import com.dormera.lib_scoring_tool.model.Userinfo
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The form jobs, each from CollectActivity (or the test screen) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class FormJobsTest {

    /**
     * Assigned for each test by open(); every helper below reads this screen and its view model,
     * so open() must run before any of them.
     */
    private lateinit var activity: CollectActivity
    private lateinit var vm: CollectViewModel
    /**
     * A getter rather than a stored value, because activity is lateinit and only assigned in
     * open().
     */
    private val root get() = activity.window.decorView

    @Before
    fun open() {
        // launch calls the screen's own start function and builds the activity from the intent it
        // fired, so the screen receives the same extras the app would pass.
        activity = launch(CollectActivity::class.java) { CollectActivity.start(it) }
        // The list is ready only once it holds its five forms; acting before that would race the
        // load from StandIn.server.
        waitUntil("the form list") { rows(root, R.id.rv_forms).size == 5 }
        // The provider is scoped to the activity, so this returns the instance kept in that
        // activity's ViewModelStore, shared with any lookup of the same class there.
        vm = viewModel(activity)
    }

    /**
     * Opens a form by the text on its list row and blocks until that form's items are laid out, so
     * later row lookups do not race the load.
     */
    private fun openForm(name: String) {
        rowWith(root, R.id.rv_forms, name).performClick()
        waitUntil("the items of $name") { rows(root, R.id.rv_form_items).isNotEmpty() }
    }

    /**
     * Looks an item up by its design identifier among the enabled items of formId under parent,
     * returning null when the item is hidden or absent. The default fcrt_item is a form's top
     * level; nested or repeated groups are reached by passing their own identifier, as with
     * fcgp_contact or fcmi_drug.
     */
    private fun item(formId: String, id: String, parent: String = "fcrt_item"): FormItemBean? =
        vm.getEnableFormItems(formId, parent).firstOrNull { it.designData?.identifier == id }

    /**
     * The identifiers of the enabled items in the order the view model returns them, so list
     * assertions check both presence and order.
     */
    private fun ids(formId: String, parent: String = "fcrt_item") =
        vm.getEnableFormItems(formId, parent).map { it.designData?.identifier }

    /** Runs [block] on the activity's scope, as the screens do, idling the main looper until it ends. */
    private fun <T> run(block: suspend () -> T): T {
        // Stays null until the coroutine completes; runCatching turns a thrown exception into a
        // failed Result, so getOrThrow rethrows it here on the test thread instead of it being
        // lost inside the scope.
        var result: Result<T>? = null
        activity.lifecycleScope.launch { result = runCatching { block() } }
        // waitUntil idles the main looper each round, which is what lets a coroutine dispatched to
        // the main thread make progress; it fails the test after its fifteen-second default.
        waitUntil("the call") { result != null }
        return result!!.getOrThrow()
    }

    /**
     * Sets an item's value the way an edit would, then calls onItemDataChange so the form's rules
     * re-run; the non-null assertion fails if the item is currently hidden.
     */
    private fun change(formId: String, id: String, value: Any?) = run {
        val bean = item(formId, id)!!
        com.dormera.lib_form_collect.util.CollectFormUtil.setItemData(bean, value)
        vm.onItemDataChange(bean)
    }

    /** Taps the row titled [title] and types [text] into its edit dialog, then confirms. */
    private fun edit(title: String, text: String): View {
        rowWith(root, R.id.rv_form_items, title).performClick()
        waitUntil("the dialog of $title") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_content).setText(text)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // Idles once so the confirm handler's work, validation included, runs before the caller
        // inspects the dialog or the row.
        FormScreens.idle()
        // Returned even after confirm, because a refused value leaves the dialog open and its
        // error text is read from this view.
        return dialog.window!!.decorView
    }

    /**
     * Joins every visible text of the row with spaces, so checks like contains("65") see the
     * title, the value and any unit together.
     */
    private fun shown(title: String) = texts(rowWith(root, R.id.rv_form_items, title)).joinToString(" ")

    @Test
    fun fillingEachKindOfItemAndRefusingBadValues() {
        openForm("基本信息")
        // out of range and a wrong ID number stay in the dialog, unsaved
        val ageDialog = edit("年龄", "200")
        assertTrue(texts(ageDialog).contains("年龄的值超出范围!"))
        // dataWithUnit may be null on an item never filled, so the elvis to "" lets the assertion
        // treat null and empty alike.
        assertEquals("", item("8095", "age")!!.dataWithUnit?.magnitude ?: "")
        ShadowDialog.getLatestDialog().dismiss()
        Thread.sleep(1600) // a second tap on the same row within 1.5 s is ignored
        edit("年龄", "65")
        waitUntil("the age") { shown("年龄").contains("65") }
        // This number differs from the valid one only in its last character, so the ID validation
        // refuses it and data stays empty; ScaleRulesTest checks the same pair directly.
        edit("身份证号ID", "110105194912310021")
        assertEquals("", item("8095", "id_number")!!.data)
        ShadowDialog.getLatestDialog().dismiss()
        edit("姓名", "张三")
        waitUntil("the name") { shown("姓名").contains("张三") }
        // the inline two-option radio
        rowWith(root, R.id.rv_form_items, "性别").findViewById<TextView>(R.id.tv_right).performClick()
        waitUntil("the sex") { item("8095", "fchr_sex")!!.data == "2" }
        // a select and a checkbox from their bottom pickers, an address and a date from theirs
        rowWith(root, R.id.rv_form_items, "民族").performClick()
        // Polling for wheel_option tells the picker apart from the edit dialog that was the latest
        // dialog before.
        waitUntil("the nation picker") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.wheel_option) != null }
        val wheel = ShadowDialog.getLatestDialog().findViewById<com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout>(R.id.wheel_option)
        // Setting the wheel's default to the option at index 1 and confirming saves that option,
        // whose label the row must then show.
        wheel.setDefaultValue(item("8095", "nation")!!.designAttr!!.options!![1])
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("the nation") { shown("民族").contains("回族") }
        rowWith(root, R.id.rv_form_items, "首发症状").performClick()
        waitUntil("the symptom list") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rv_options) != null }
        val options = ShadowDialog.getLatestDialog().findViewById<View>(R.id.rv_options)
        // Every option row except the one labelled 头晕 is tapped, so two are selected and the row
        // shows their labels joined with a full-width comma in list order.
        rows(options.rootView, R.id.rv_options).forEach { if (texts(it).first() != "头晕") it.performClick() }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("the symptoms") { shown("首发症状").contains("头痛，肢体无力") }
        rowWith(root, R.id.rv_form_items, "现住址").performClick()
        waitUntil("the address picker") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.address_wheel_layout) != null }
        // Confirming without moving the wheels keeps the picker's initial selection, stored as
        // three codes joined by slashes.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("the address") { item("8095", "address")!!.data == "110000/110100/110101" }
        rowWith(root, R.id.rv_form_items, "出生日期").performClick()
        waitUntil("the date picker") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.date_wheel_layout) != null }
        // The saved date depends on the picker's default, so only a non-empty value is checked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("the birth date") { item("8095", "birth_date")!!.data.isNotEmpty() }
        // the label and a nested group, opened on its own page
        assertTrue(rows(root, R.id.rv_form_items).any { texts(it).contains("患者信息") })
        // After tapping the group row, rv_form_items in the same window shows the group's children
        // instead of the form's top level.
        rowWith(root, R.id.rv_form_items, "联系人").performClick()
        waitUntil("the nested group") { rows(root, R.id.rv_form_items).any { texts(it).contains("联系人姓名") } }
        // Passing the group's identifier as parent reaches its children: a name item and a further
        // group.
        assertEquals(listOf("contact_name", "fcgp_contact_more"), ids("8095", "fcgp_contact"))
    }

    @Test
    fun rulesShowSkipDefaultAndLimitOptions() {
        // Works on the view model's loaded forms without opening a screen: these are the items of
        // form 8121 enabled before any answer, in order.
        assertEquals(listOf("visit_type", "smoke", "drink", "drink_years", "stroke_type", "fcgp_family"), ids("8121"))
        // visit_type already holds its design default without being touched.
        assertEquals("1", item("8121", "visit_type")!!.data)
        // Each change re-runs the rules through onItemDataChange, so the lists below reflect all
        // answers so far; at this point drink is still unanswered.
        change("8121", "smoke", "1")
        assertEquals("1", item("8121", "smoke_years")!!.data)   // shown, with its default
        assertTrue(ids("8121").contains("risk_note"))             // OR: one is enough
        assertFalse(ids("8121").contains("quit_plan"))            // AND: both needed
        // drink 0 hides drink_years; setting drink back to 1 shows it again and, with smoke still
        // 1, completes the AND condition that shows quit_plan.
        change("8121", "drink", "0")
        assertFalse(ids("8121").contains("drink_years"))          // SKIP
        change("8121", "drink", "1")
        assertTrue(ids("8121").containsAll(listOf("drink_years", "quit_plan")))
        // With stroke_type 2 only the option of value c stays available; the other options remain
        // in the list but are marked unavailable.
        change("8121", "stroke_type", "2")
        assertEquals(listOf("c"), item("8121", "treatment")!!.designAttr!!.options!!.filter { it.available }.map { it.value })
    }

    @Test
    fun perFormRulesFillSexBirthAgeBmiAndScore() {
        FCCacheUtil.saveUserBean(STUserBean().apply { userinfo = Userinfo().apply { account = "doctor" } })
        // A return of 0 is what this test treats as a successful group load, after which formIds
        // holds the group's two forms in order.
        assertEquals(0, run { vm.loadFormsDesignByFormGroup("patient") })
        assertEquals(listOf("8167", "8213"), vm.formIds)
        // One ID number drives three items: sex becomes 2, the birth date is filled from the
        // number's date digits and age is written with unit 岁; age is checked as at least 75, not
        // an exact value, so the test holds as time passes.
        change("8167", "id_number", "11010519491231002X")
        assertEquals("2", item("8167", "fchr_sex")!!.data)
        assertTrue(item("8167", "birth_date")!!.data.startsWith("1949-12-3"))
        assertEquals("岁", item("8167", "age")!!.dataWithUnit!!.units)
        assertTrue(item("8167", "age")!!.dataWithUnit!!.magnitude!!.toInt() >= 75)
        // The total stays 0 while any of its three parts is unanswered; once venouse_drainage is 1
        // it becomes 5, which equals the answer values 3 + 1 + 1.
        change("8213", "size_of_avm", "3"); change("8213", "location_of_avm", "1")
        assertEquals("0", item("8213", "total_points")!!.data)
        change("8213", "venouse_drainage", "1")
        assertEquals("5", item("8213", "total_points")!!.data)
    }

    @Test
    fun bmiRequiredAndStandardChecks() {
        // 65 kg over (1.70 m)² is 22.49…, so the expected 22.4 means the index is cut, not
        // rounded, to one decimal.
        change("8101", "height_length", com.dormera.lib_scoring_tool.core.model.DataValueWithUnit().apply { magnitude = "170"; units = "cm" })
        change("8101", "weight", com.dormera.lib_scoring_tool.core.model.DataValueWithUnit().apply { magnitude = "65"; units = "kg" })
        assertEquals("22.4", item("8101", "fcco_body_mass_index")!!.data)
        change("8101", "height_length", com.dormera.lib_scoring_tool.core.model.DataValueWithUnit().apply { magnitude = "0"; units = "cm" })
        assertEquals("", item("8101", "fcco_body_mass_index")!!.data) // no BMI from a zero height
        change("8101", "height_length", com.dormera.lib_scoring_tool.core.model.DataValueWithUnit().apply { magnitude = "170"; units = "cm" })
        // Height, weight and BMI alone do not satisfy the check, which the later fills in forms
        // 8095 and 8102 show spans more than form 8101.
        assertFalse(vm.isAllRequiredFilled())
        // A systolic below the diastolic, 80 against 120, is what checkAllFormsStandard marks with
        // isWarning; raising systolic to 130 clears the mark on the next check.
        change("8101", "systolic", "80"); change("8101", "diastolic", "120")
        run { vm.checkAllFormsStandard("") }
        assertEquals(true, item("8101", "systolic")!!.designData!!.isWarning)
        change("8101", "systolic", "130")
        run { vm.checkAllFormsStandard("") }
        assertEquals(false, item("8101", "systolic")!!.designData!!.isWarning)
        // Filling these three items across forms 8095 and 8102 still leaves other required items
        // empty, so the result stays false.
        for ((form, id, value) in listOf(Triple("8095", "patient_name", "张三"), Triple("8095", "fchr_sex", "1"), Triple("8102", "ivt", "1")))
            change(form, id, value)
        assertFalse(vm.isAllRequiredFilled())
    }

    @Test
    fun aCasesSavedDataLoads() {
        // Loading the saved case for form 8095 fills a plain value, a value with unit, a
        // checkbox's display label and an address code path.
        run { vm.loadFormsItemData(GetFormRequestData("doctor", "u1", "P00", "8095", "case-1"), "") }
        assertEquals("张三", item("8095", "patient_name")!!.data)
        assertEquals("65", item("8095", "age")!!.dataWithUnit!!.magnitude)
        assertEquals("头痛，肢体无力", item("8095", "symptoms")!!.dataLabel)
        assertEquals("440000/440100/440106", item("8095", "address")!!.data)
        // For form 8227 the repeatable drug group comes back with both saved entries, so the items
        // under fcmi_drug hold both drug names.
        run { vm.loadFormsItemData(GetFormRequestData("doctor", "u1", "P00", "8227", "case-1"), "") }
        assertTrue(vm.getEnableFormItems("8227", "fcmi_drug").map { it.data }.containsAll(listOf("阿司匹林", "氯吡格雷")))
    }

    @Test
    fun aFileIsUploadedPreviewedAndDeleted() {
        // Among the loaded forms only case_file is listed as a file-upload item.
        assertEquals(listOf("case_file"), vm.getFileUploadFormDataList().map { it.identifier })
        // The session id from getToken is needed by both upload and delete.
        val session = run { vm.getToken("doctor") }._sessionId
        val part = MultipartBody.Part.createFormData("files", "ct.png", byteArrayOf(1, 2, 3).toRequestBody("image/png".toMediaType()))
        // The returned name only has to end with the sent file name, so any prefix added on upload
        // is allowed; it is the key used to preview and delete.
        val name = run { vm.uploadFiles("doctor", session, listOf(part)) }.single().name
        assertTrue(name.endsWith("ct.png"))
        // The preview is fetched with a plain OkHttp call to PRIVIEW_IMG, bypassing the view
        // model, and must return the uploaded bytes unchanged.
        val preview = OkHttpClient().newCall(Request.Builder().url("${FormCollectApiConstant.PRIVIEW_IMG}?fileName=$name").build()).execute()
        assertEquals(listOf<Byte>(1, 2, 3), preview.body!!.bytes().toList())
        // deleteFileState is 0 after the first delete and -1 when the same name is deleted again,
        // since the file is already gone.
        run { vm.deleteFile("doctor", session, name) }
        assertEquals(0, vm.deleteFileState.value)
        run { vm.deleteFile("doctor", session, name) }
        assertEquals(-1, vm.deleteFileState.value)
    }

    /** The original keeps its value with a unit; the copy starts empty. */
    @Test
    fun aCopyOfARepeatableGroupIsAddedAndRemoved() {
        openForm("用药情况")
        edit("剂量", "100")
        // Each dose row rendered as one string; the copy's row shows just its title because its
        // value starts empty.
        val doses = { rows(root, R.id.rv_form_items).filter { texts(it).contains("剂量") }.map { texts(it).joinToString(" ") } }
        // Exactly one row carries the add button; tapping it adds a copy of the group, listed
        // after the original.
        rows(root, R.id.rv_form_items).single { it.findViewById<View>(R.id.view_option_add) != null }.findViewById<View>(R.id.view_option_add).performClick()
        waitUntil("the copy") { doses().size == 2 }
        assertEquals(listOf("剂量 100 mg", "剂量 "), doses())
        // The original's stored magnitude is still 100 after the copy was added, shown with mg as
        // its unit.
        assertEquals("100", item("8227", "drug_dose", "fcmi_drug")!!.dataWithUnit!!.magnitude)
        // Only the copy's remove button is visible, so single finds exactly it and the original
        // cannot be removed this way.
        rows(root, R.id.rv_form_items).single { it.findViewById<View>(R.id.view_option_remove)?.visibility == View.VISIBLE }
            .findViewById<View>(R.id.view_option_remove).performClick()
        waitUntil("the copy removed") { doses() == listOf("剂量 100 mg") }
        // endsWith lets identifiers of copies count too, so a single match shows the copy is gone
        // from the view model, not just from the list.
        assertEquals(1, ids("8227", "fcmi_drug").count { it?.endsWith("drug_name") == true })
    }

    @Test
    fun aScannedCodeFillsTheOpenField() {
        openForm("基本信息")
        rowWith(root, R.id.rv_form_items, "身份证号ID").performClick()
        waitUntil("the edit dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The scan button starts CustomCaptureActivity for a result; Robolectric records that
        // start instead of running the capture screen.
        dialog.findViewById<View>(R.id.btn_scan).performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CustomCaptureActivity::class.java.name, scan.intent.component!!.className)
        // The scanned text comes back under the SCAN_RESULT extra and lands in the still-open edit
        // dialog's field.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "11010519491231002X"))
        FormScreens.idle()
        assertEquals("11010519491231002X", dialog.findViewById<EditText>(R.id.et_content).text.toString())
    }

    @Test
    fun theSingleFormTestScreenOpensItsForm() {
        // A second screen, started through its own start function, loads one form by itself and
        // shows its 姓名 row.
        val single = launch(CustomSingleFormCollectTestActivity::class.java) { CustomSingleFormCollectTestActivity.start(it) }
        waitUntil("the single form") { rows(single.window.decorView, R.id.rv_form_items).any { texts(it).contains("姓名") } }
        // A back press on this screen finishes it.
        single.onBackPressedDispatcher.onBackPressed()
        assertTrue(single.isFinishing)
    }
}
