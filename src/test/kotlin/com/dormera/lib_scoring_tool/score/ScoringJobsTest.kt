/*
 * Drives ScoreToolActivity and STModifyPatientActivity end to end under Robolectric against
 * StandIn.server; open starts a screen from a plain host activity and builds whichever activity
 * the start function asked for. Question pages live in a ViewPager2, and the helpers page,
 * question, choose and answer find the current page's view, pick options by their text and step
 * through with the next and save buttons. Tests read outcomes from the result intent, the server's
 * scores store, report views, toasts and dialogs. savedRecord puts a finished record into the
 * server first, for tests that open a report instead of scoring.
 */
package com.dormera.lib_scoring_tool.score

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.core.util.FormCacheUtil
import com.dormera.lib_scoring_tool.model.STPatientData
import com.dormera.lib_scoring_tool.model.STUserBean
import com.dormera.lib_scoring_tool.model.response.ScoreResponseData
import com.dormera.lib_scoring_tool.patient.view.STModifyPatientActivity
import com.dormera.lib_scoring_tool.score.view.ScoreToolActivity
import com.dormera.lib_scoring_tool.util.FontUtil
import com.dormera.lib_scoring_tool.util.STCacheUtil
import com.dormera.scoringtool.Screens.find
import com.dormera.scoringtool.Screens.settle
import com.dormera.scoringtool.Screens.shown
import com.dormera.scoringtool.Screens.text
import com.dormera.scoringtool.Screens.waitUntil
import com.dormera.scoringtool.StandIn
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The scoring jobs, each started as the app starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ScoringJobsTest {

    /**
     * Parsed from JSON so that only the fields given here are set.
     */
    private val user = Gson().fromJson(
        """{"username":"tester","userinfo":{"account":"tester","name":"测试医生","uuCode":"U1","uuName":"测试单位"}}""",
        STUserBean::class.java
    )
    /**
     * The patient passed to every scoring start; its ID number is the valid one used across these
     * tests.
     */
    private val patient = STPatientData(
        patient_id = "P100", patient_name = "张三", sex = "1", id_number = "11010519491231002X", birth_date = "1949-12-31",
        age = "75", STMarriage = "20", STEducation = "3", STOccup = "4", STCaseSource = "01"
    )

    @Before
    fun server() {
        // Reads StandIn.server so it exists before any screen sends a request.
        StandIn.server
    }

    /**
     * A bare activity to call start functions on, since they start their screen for a result.
     */
    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun open(start: (Activity) -> Unit): Activity {
        val host = host()
        start(host)
        // The started intent is captured rather than run; its component names the activity class
        // to build.
        val intent: Intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(intent.component!!.className.let { Class.forName(it) as Class<Activity> }, intent).setup().get()
    }

    private fun scoring(formId: Int, confirm: Boolean = false) =
        open { ScoreToolActivity.startScoring(it, 1, user, formId, confirm, null, patient) }

    private val Activity.root: View get() = window.decorView
    private val Activity.pager: ViewPager2 get() = shown(root).filterIsInstance<ViewPager2>().first()
    private val Activity.page: View
        get() {
            // ViewPager2 keeps its pages in an internal RecyclerView at child 0, and the holder
            // for currentItem may exist only after layout, so this waits for it.
            waitUntil("the page") { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem) != null }
            return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        }
    private val Activity.question: String get() = find<TextView>(page, R.id.tv_title)!!.text.toString()

    private fun Activity.waitForPages() = waitUntil("the questions") { shown(root).any { it is ViewPager2 && (it.adapter?.itemCount ?: 0) > 0 } }

    private fun Activity.choose(label: String) {
        // Labels are found anywhere in the page; climbing parents until the one directly under
        // rv_items gives the row that handles the click.
        var row: View = text(page, label) ?: error("no option $label on '$question'")
        while ((row.parent as View).id != R.id.rv_items) row = row.parent as View
        row.performClick()
        settle()
    }

    /** The text of the latest toast (the app's toasts show their text in a view of their own). */
    private fun toast(): String? {
        waitUntil("a toast") { ShadowToast.getLatestToast() != null }
        // getTextOfLatestToast is null for toasts shown through a custom view, so the first
        // non-empty TextView inside that view is read instead.
        return ShadowToast.getTextOfLatestToast()
            ?: shown(ShadowToast.getLatestToast().view!!).filterIsInstance<TextView>().firstOrNull { it.text.isNotEmpty() }?.text?.toString()
    }

    /** What [find] finds in a showing dialog. */
    private fun <T : View> inDialog(find: (View) -> T?): T {
        // Only showing dialogs are searched, and the first one where find matches wins.
        fun of() = ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { find(it.window!!.decorView) }
        waitUntil("a dialog") { of() != null }
        return of()!!
    }

    private fun Activity.tap(id: Int) = find<View>(page, id)!!.performClick()

    /** Answers each page by its question, going on until the save button shows, and saves. */
    private fun Activity.answer(answers: Map<String, String>) {
        // At most 30 pages are answered; each page's answer is the entry whose key starts its
        // question text, so keys can be prefixes, and the loop ends at the first page showing
        // tv_save.
        repeat(30) {
            choose(answers.entries.firstOrNull { question.startsWith(it.key) }?.value ?: error("no answer for '$question'"))
            if (find<View>(page, R.id.tv_save) != null) {
                tap(R.id.tv_save)
                return
            }
            val before = question
            tap(R.id.tv_next_step)
            // Comparing with the question before tells that the pager has moved on before the next
            // choice.
            waitUntil("the question after '$before'") { question != before }
        }
    }

    /**
     * Keys are question prefixes as matched by answer; values are option labels as shown on the
     * page.
     */
    private val fastEdAnswers = mapOf(
        "发病时间是否明确" to "不明确", "最后正常时间是否明确" to "不明确", "面瘫" to "部分或完全面瘫",
        "上肢无力" to "下垂，或有一定抗重力", "言语障碍" to "无", "言语理解" to "能理解指令", "眼球偏斜" to "强迫凝视，不能越过中线",
        "否认/忽视" to "无", "是否存在病觉缺失（任何部位）" to "否", "是否否认上肢无力" to "否"
    )

    /**
     * Stores a finished form 7760 record in the server's scores under entityId/7760, the key the
     * report opens by; score is passed apart from the answers so a test can set it freely.
     */
    private fun savedRecord(entityId: String, score: String): JsonObject {
        val record = JsonParser.parseString(
            """{"stData":{"STEntityId":"$entityId","STReportId":"R1","STFormId":"7760","STPatientId":"P100","STAName":"张三","STASex":"1",
              "STAAge":"75","STTime":"2026/01/02 03:04:05","STUser":"测试医生","STUUName":"测试单位"},
              "formData":{"ssunscore_onset_datetime__known_":"2","ssunscore_lswt_known_":"2","qa_facial_palsy":"1","qb_arm":"0",
              "qc_speech_changes":"0","qd_speech_comprehension":"0","qe_eye_deviation":"0","qf_denial_neglect":"0","score":"$score"}}"""
        ).asJsonObject
        StandIn.server.kind("scores")["$entityId/7760"] = record
        return record
    }

    @Test
    fun aScalesDesignIsCachedByEdition() {
        // The first open fetches the design and caches it with edition 1.0.
        scoring(7760).waitForPages()
        val cached = FormCacheUtil.getForm("7760")!!
        assertEquals("1.0", cached.edition)

        // A question text changed only in the cache shows on the next open while the cached
        // edition matches; an older edition 0.9 makes the screen show the server's text again.
        cached.formDesignDataList.first { it.identifier == "ssunscore_onset_datetime__known_" }.nameZh = "缓存里的题目"
        FormCacheUtil.saveForm("7760", cached)
        val sameEdition = scoring(7760).apply { waitForPages() }
        assertEquals("缓存里的题目", sameEdition.question)

        FormCacheUtil.saveForm("7760", cached.copy(edition = "0.9"))
        val newEdition = scoring(7760).apply { waitForPages() }
        assertEquals("发病时间是否明确", newEdition.question)
    }

    @Test
    fun answeringFastEdPageByPageSavesTheScoreAndHandsItBack() {
        val activity = scoring(7760)
        activity.waitForPages()
        // Going on without an answer is refused with this toast.
        activity.tap(R.id.tv_next_step)
        assertEquals("请选择或填写内容", toast())

        activity.answer(fastEdAnswers)
        waitUntil("the result") { shadowOf(activity).resultCode == Activity.RESULT_OK }

        // The result intent carries a ScoreResponseData whose STEntityId, with the form id, forms
        // the key of the stored record.
        val result = shadowOf(activity).resultIntent.getSerializableExtra(ScoreToolActivity.SCORE_RESULT_DATA) as ScoreResponseData
        val record = StandIn.server.kind("scores")["${result.stData!!.STEntityId}/7760"] as JsonObject
        // The chosen options give a total of 4, and the arm answer is stored by its value 1 rather
        // than its label; the screen then shows the report with 4分.
        assertEquals("4", record["formData"].asJsonObject["score"].asString)
        assertEquals("1", record["formData"].asJsonObject["qb_arm"].asString)
        waitUntil("the report") { find<TextView>(activity.root, R.id.tv_total_score)?.text?.toString() == "4分" }
    }

    @Test
    fun aSavedReportOpensAndItsScoreIsModified() {
        savedRecord("E7", "1")
        val activity = open { ScoreToolActivity.startScoreDetail(it, 1, user, 7760, "E7") }
        // The report shows the stored score 1, not a total recomputed by this test.
        waitUntil("the report") { find<TextView>(activity.root, R.id.tv_total_score)?.text?.toString() == "1分" }
        assertEquals("张三", find<TextView>(activity.root, R.id.tv_person_name)!!.text.toString())

        val rows = find<RecyclerView>(activity.root, R.id.rv_score_detail)!!
        // Tapping the row at adapter position 1 opens the questions for editing.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.waitForPages()
        // Making the onset time known brings in a question still unanswered, so saving asks first
        // and 去完成 goes to that question.
        activity.choose("明确")
        activity.tap(R.id.tv_save)
        inDialog { text(it, "去完成") }.performClick()
        waitUntil("the unanswered question") { activity.question == "发病是否超过24小时" }

        activity.choose("是")
        activity.tap(R.id.tv_save)
        // The modified record is written back under the same key with the new answer as 1.
        waitUntil("the modified record") {
            (StandIn.server.kind("scores")["E7/7760"] as JsonObject)["formData"].asJsonObject["ssunscore_onset_than_24h"]?.asString == "1"
        }
        waitUntil("the report again") { find<TextView>(activity.root, R.id.tv_total_score)?.text?.toString() == "1分" }
    }

    @Test
    fun aReportsGroupRowScoresANegativeAnswerAsTheTotalDoes() {
        // Form 7719 answers -1 to the first two consciousness checks and 7 to the third, with a
        // stored total of 7.
        val answers = mapOf("two_questions" to "-1", "two_commands" to "-1", "strong_local_irritation__limb_on_healthy_side_" to "7",
            "horizontal_gaze" to "0", "facial_palsy" to "0", "language" to "0", "upper_limb_strength" to "0", "hand_strength" to "0",
            "lower_limb_strength" to "0", "walking_ability" to "0", "score" to "7", "severity" to "1")
        StandIn.server.kind("scores")["E19/7719"] = JsonParser.parseString(
            """{"stData":{"STEntityId":"E19","STReportId":"R19","STFormId":"7719","STPatientId":"P100","STAName":"张三","STASex":"1",
              "STAAge":"75","STTime":"2026/01/02 03:04:05","STUser":"测试医生","STUUName":"测试单位"},"formData":${Gson().toJson(answers)}}"""
        )
        val activity = open { ScoreToolActivity.startScoreDetail(it, 1, user, 7719, "E19") }
        val rows = { find<RecyclerView>(activity.root, R.id.rv_score_detail) }
        // Waits for the group row titled 1 意识, then climbs to the row directly under
        // rv_score_detail.
        waitUntil("the report") { rows()?.let { text(it, "1 意识") } != null }
        var row: View = text(rows()!!, "1 意识")!!
        while ((row.parent as View).id != R.id.rv_score_detail) row = row.parent as View
        // The row shows 7, not -1 + -1 + 7 = 5, matching the stored total, so a -1 answer adds
        // nothing to the row either.
        assertEquals("7", find<TextView>(row, R.id.tv_score)!!.text.toString())
    }

    @Test
    fun thePatientIsConfirmedBeforeScoringOrReselected() {
        val confirmed = scoring(7760, confirm = true)
        // With confirm true a dialog shows the patient's name before any question; confirming
        // leads to the pages and keeps the screen open.
        assertEquals("张三", inDialog { find<TextView>(it, R.id.tv_name) }.text.toString())
        inDialog { find<View>(it, R.id.tv_confirm) }.performClick()
        confirmed.waitForPages()
        assertFalse(confirmed.isFinishing)

        val reselected = scoring(7760, confirm = true)
        // Choosing to reselect the patient finishes the screen instead.
        inDialog { find<View>(it, R.id.tv_reselect_patient) }.performClick()
        assertTrue(reselected.isFinishing)
    }

    @Test
    fun patientInfoIsSavedAndAWrongIdNumberIsRefused() {
        // With a wrong last character the save is refused with a toast and the screen stays open.
        val wrong = open { STModifyPatientActivity.start(it, patient.copy(id_number = "110105194912310021"), 2) }
        find<View>(wrong.root, R.id.tv_save)!!.performClick()
        assertEquals("请输入有效身份证号码", toast())
        assertFalse(wrong.isFinishing)
        // a birth date ten years back, its birthday tomorrow: the age is 9 until then
        find<View>(wrong.root, R.id.tv_birth_date)!!.performClick()
        // A birthday tomorrow, ten years back, gives age 9 because the tenth birthday has not yet
        // come; the age field is filled from the picked date.
        val birth = java.time.LocalDate.now().plusDays(1).minusYears(10)
        val picker = ShadowDialog.getLatestDialog() as com.github.gzuliyujiang.wheelpicker.DatePicker
        picker.wheelLayout.setDefaultValue(com.github.gzuliyujiang.wheelpicker.entity.DateEntity().apply { year = birth.year; month = birth.monthValue; day = birth.dayOfMonth })
        text(picker.window!!.decorView, "确定")!!.performClick()
        assertEquals("9", find<TextView>(wrong.root, R.id.et_age)!!.text.toString())

        // the launcher's saved report (records/scores.json): "修改资料" edits its patient, and the report shows the edit
        STCacheUtil.saveSTUserBean(user)
        // This report is loaded from records the server holds for form 7901 and shows the patient
        // name taken from them.
        val report = open { ScoreToolActivity.startScoreDetail(it, 1, user, 7901, "57b6a841-f7f8-48be-a5c9-bff7a7f897e0") }
        waitUntil("the report") { find<TextView>(report.root, R.id.tv_person_name)?.text?.toString() == "评分工具测试" }
        find<View>(report.root, R.id.tv_modify_switch)!!.performClick()
        // The modify switch starts STModifyPatientActivity for a result; building it from that
        // intent makes it edit this report's patient.
        val edit = shadowOf(report).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(STModifyPatientActivity::class.java, edit.intent).setup().get()
        find<TextView>(activity.root, R.id.et_name)!!.text = "李四"
        // After the name change and a tap on tv_id_card_not_have, the save finishes the screen
        // with RESULT_OK.
        find<View>(activity.root, R.id.tv_id_card_not_have)!!.performClick()
        find<View>(activity.root, R.id.tv_save)!!.performClick()
        waitUntil("the save") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The edit screen's result is handed back to the report by hand, since the two activities
        // were built separately, and the report then shows the new name.
        shadowOf(report).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(activity).resultIntent)
        waitUntil("the report with the edit") { find<TextView>(report.root, R.id.tv_person_name)?.text?.toString() == "李四" }
    }

    @Test
    fun theDescriptionFontIsDownloadedAndApplied() {
        scoring(7760).waitForPages()
        // The typeface is set once the font download started by opening a scoring screen has
        // finished, so it is polled rather than read at once.
        waitUntil("the font") { FontUtil.getSansRegularTypeface() != null }
        assertNotNull(FontUtil.getSansRegularTypeface())
    }
}
