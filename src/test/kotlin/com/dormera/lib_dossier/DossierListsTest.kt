/*
 * Drives the stroke dossier list, the follow-up board and both searches through their screens.
 * Tests seed their own rows in the dossiers store and build the expected tab badges from the store
 * with count, so the checks hold whatever rows are seeded. Views are clicked directly and loads
 * awaited with waitUntil; what was sent is read back from the server's last list request. The
 * follow-up test works from today's date, with day offsets made by StandIn.server.dossiers.day.
 */
package com.dormera.lib_dossier

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_dossier.DossierTestSupport.DEPARTMENT
import com.dormera.lib_dossier.DossierTestSupport.DOCTOR
import com.dormera.lib_dossier.DossierTestSupport.open
import com.dormera.lib_dossier.DossierTestSupport.signIn
import com.dormera.lib_dossier.DossierTestSupport.waitUntil
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.bedside.view.DossierStrokeEntitiesActivity
import com.dormera.lib_dossier.bedside.view.DossierStrokeEntitySearchActivity
import com.dormera.lib_dossier.entity.widget.adapter.DossierEntityListAdapter
import com.dormera.lib_dossier.followup.view.DossierFollowupTaskNewActivity
import com.dormera.lib_dossier.followup.view.DossierFollowupTaskSearchActivity
import com.dormera.lib_dossier.widget.calendarview.DossierCalendarMonthView
import com.dormera.scoringtool.StandIn
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.haibin.calendarview.CalendarView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** The dossier list, the follow-up board and their searches, started as the app starts them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough for the board's calendar and its lists
class DossierListsTest {

    /**
     * A getter, so each read sees the server's present map.
     */
    private val store get() = StandIn.server.kind("dossiers")

    @Before
    fun setUp() = signIn()

    /** A dossier of the test's own, so the seeded ones stay as they are for the other tests. */
    private fun addDossier(uid: String, systemId: String, vararg fields: Pair<String, String>) {
        // The extra fields are added after the base ones, so a field given twice keeps its later
        // value.
        store[uid] = JsonObject().apply {
            listOf("UID" to uid, "ENTITYID" to "E$uid", "PROJECTID" to "P01", "SYSTEMID" to systemId, "TYPE" to if (systemId == "S03") "2" else "1",
                "ATTENDING_UNIT" to DEPARTMENT)
                .plus(fields).forEach { (k, v) -> addProperty(k, v) }
        }
    }

    /**
     * Counts project P01 dossiers of one system id that pass test; the badge expectations are
     * built from this.
     */
    private fun count(systemId: String, test: (JsonObject) -> Boolean) = store.values.map { it as JsonObject }
        .count { it["SYSTEMID"].asString == systemId && it["PROJECTID"].asString == "P01" && test(it) }

    /**
     * A missing field reads as an empty string, so compares never meet null.
     */
    private fun JsonObject.text(name: String) = this[name]?.asString ?: ""

    /** What a tab shows for [n] dossiers: no badge for none. */
    private fun badge(n: Int) = if (n == 0) "" else "$n"

    /**
     * Each tab has a custom view whose tv_count holds its badge.
     */
    private fun tabCount(activity: Activity, index: Int) =
        activity.findViewById<TabLayout>(R.id.tl_entities).getTabAt(index)!!.customView!!.findViewById<TextView>(R.id.tv_count).text.toString()

    /**
     * The pager's pages are tagged f plus their position, so this finds one tab's page.
     */
    private fun page(activity: FragmentActivity, index: Int): View =
        activity.supportFragmentManager.findFragmentByTag("f$index")!!.requireView()

    private fun rows(list: View): DossierEntityListAdapter = list.findViewById<RecyclerView>(R.id.rv_entity).adapter as DossierEntityListAdapter

    private fun names(list: View) = rows(list).data.map { it.NAME }

    /**
     * Throws if the row is not laid out yet, which is why the tests scroll or wait first.
     */
    private fun clickChild(list: RecyclerView, position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()

    /**
     * Parses the paras of the last list request the server received.
     */
    private fun sentParas() = Gson().fromJson(StandIn.server.dossiers.lastListRequest!!["paras"].asString, JsonObject::class.java)

    /**
     * Confirms the most recent dialog through its tv_confirm.
     */
    private fun confirmLatestDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()

    @Test
    fun dossierListTabsRefreshLoadMoreFilterSortDeleteAndOpen() {
        // A status-3 dossier with an operation, created one day ahead, so it comes first when
        // sorted by create time.
        addDossier("T-LIST", "S02", "NAME" to "新建档", "STATUS" to "3", "OPERATIONNAME" to "去骨瓣减压", "CREATETIME" to StandIn.server.dossiers.day(1))
        val activity = open(DossierStrokeEntitiesActivity::class.java) { DossierStrokeEntitiesActivity.start(it, "S02") }
        val all = count("S02") { true }
        // Badges for all, status 0, status 2 and status 4; a status-3 row counts only under all.
        val expected = listOf(all, count("S02") { it.text("STATUS") == "0" }, count("S02") { it.text("STATUS") == "2" }, count("S02") { it.text("STATUS") == "4" })
            .map { badge(it) }
        waitUntil("the four tab counts") { (0..3).map { tabCount(activity, it) } == expected }

        val list = page(activity, 0)
        val rv = list.findViewById<RecyclerView>(R.id.rv_entity)
        // The first page holds 10 rows; scrolling to the end loads the rest.
        assertEquals(10, rows(list).data.size)
        rv.scrollToPosition(rows(list).itemCount - 1)
        waitUntil("the second page") { rows(list).data.size == all }
        // A pull to refresh goes back to the first page of 10.
        list.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        waitUntil("the list pulled again") { rows(list).data.size == 10 }

        // The surgery filter keeps only dossiers whose OPERATIONNAME is set.
        list.findViewById<View>(R.id.filter_have_surgery).findViewById<View>(R.id.tv_title).performClick()
        waitUntil("the dossiers with an operation") { names(list).size == count("S02") { it.text("OPERATIONNAME").isNotEmpty() } }
        list.findViewById<View>(R.id.order_create_entity_time).findViewById<View>(R.id.cl_container).performClick()
        // Waits for both the order sent and the new dossier at the top.
        waitUntil("the newest first") { StandIn.server.dossiers.lastListRequest!!["order"].asString == "CREATETIME desc" && names(list).first() == "新建档" }

        // The badge before the delete, to check that it drops by exactly one.
        val shown = tabCount(activity, 0).toInt()
        // Deletes the top row, the new dossier, once confirmed.
        clickChild(rv, 0, R.id.tv_entity_delete)
        confirmLatestDialog()
        waitUntil("the dossier gone and only the total down: no tab counts an audited one") {
            "新建档" !in names(list) && tabCount(activity, 0) == badge(shown - 1) && tabCount(activity, 3) == expected[3]
        }
        assertFalse(store.containsKey("T-LIST"))

        // A gap longer than the list's tap guard, so the next tap is taken.
        Thread.sleep(1600) // the list takes one tap per 1.5 s
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The row opens the collect screen for a result, with the row's UID as caseUid.
        val opened = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(DossierStoreEntityCollectActivity::class.java.name, opened.component!!.className)
        assertEquals(rows(list).data[0].UID, opened.getStringExtra("caseUid"))
    }

    @Test
    fun dossierSearchByNameAndIdNumberAndAnEmptySearchRefused() {
        val activity = open(DossierStrokeEntitySearchActivity::class.java) { DossierStrokeEntitySearchActivity.start(it, "S02") }
        val field = activity.findViewById<TextView>(R.id.et_search)
        val results = activity.findViewById<RecyclerView>(R.id.rv_search)
        // search sets the field and taps the search button.
        fun search(text: String) {
            field.text = text
            activity.findViewById<View>(R.id.tv_search).performClick()
        }
        // An empty search is refused with a toast and leaves the results empty.
        search("")
        waitUntil("the refusal") { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text == "请输入姓名或身份证号" }
        assertTrue((results.adapter as DossierEntityListAdapter).data.isEmpty())

        search("李")
        waitUntil("the name's dossiers") { (results.adapter as DossierEntityListAdapter).data.map { it.NAME } == listOf("李秀英") }
        // A part of a name is sent under Name_L.
        assertEquals("李", sentParas()["Name_L"].asString)
        // The results end with a line counting what was found for the term.
        waitUntil("the end line") { (0 until results.childCount).any { (results.getChildAt(it).findViewById<TextView>(R.id.tv_load_end)?.text ?: "") == "共搜到1条有关\"李\"的结果" } }

        // A full ID number is sent under ID_Number_M and finds one dossier.
        search("110101195705060022")
        waitUntil("the ID number's dossier") {
            sentParas()["ID_Number_M"]?.asString == "110101195705060022" &&
                (results.adapter as DossierEntityListAdapter).data.map { it.UID } == listOf("B002")
        }
    }

    @Test
    fun followupBoardMarksTabsFiltersExtendsAndShowsAFutureDay() {
        val firstOfNext = LocalDate.now().plusMonths(1).withDayOfMonth(1)
        // The first day of next month and its distance in days from today, so the scheduled rows
        // land in next month whatever today is. E.g. on the 20th of a 30-day month, inDays is 11.
        val inDays = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), firstOfNext)
        // Two rows next month for the same period, one for this doctor and one with no doctor, for
        // the day view's doctor filter.
        addDossier("T-NEXT", "S03", "NAME" to "下月随访", "STATUS" to "-1", "IS_OVERTIME_CODE" to "2", "FOLLOW_VISIT_NAME" to "006", "CLINICIAN_NAME" to DOCTOR,
            "VALIDITY_START_DATETIME" to StandIn.server.dossiers.day(inDays))
        addDossier("T-NEXT2", "S03", "NAME" to "下月他人", "STATUS" to "-1", "IS_OVERTIME_CODE" to "2", "FOLLOW_VISIT_NAME" to "006",
            "VALIDITY_START_DATETIME" to StandIn.server.dossiers.day(inDays))
        // An overdue row: started nine days ago, ended two days ago, overtime code 1.
        addDossier("T-LATE", "S03", "NAME" to "逾期甲", "STATUS" to "-1", "IS_OVERTIME_CODE" to "1", "FOLLOW_VISIT_NAME" to "006",
            "VALIDITY_START_DATETIME" to StandIn.server.dossiers.day(-9), "VALIDITY_END_DATETIME" to StandIn.server.dossiers.day(-2))
        val activity = open(DossierFollowupTaskNewActivity::class.java) { DossierFollowupTaskNewActivity.start(it, "S03") }
        // The date is shown with year, month and day marks and no zero padding.
        val today = LocalDate.now().let { "${it.year}年${it.monthValue}月${it.dayOfMonth}日" }
        assertEquals(listOf(today, today, "今天"), listOf(R.id.tv_calendar_title, R.id.tv_select_date, R.id.tv_select_date_by_now)
            .map { activity.findViewById<TextView>(it).text.toString() })
        // A row is due when its start is earlier than the day string for tomorrow.
        val due = { r: JsonObject -> r.text("VALIDITY_START_DATETIME") < StandIn.server.dossiers.day(1) }
        // Badges for pending and not overdue, status 0, status 2 or 3, and overdue, each counting
        // due rows only, so next month's rows are left out.
        val expected = listOf(
            count("S03") { it.text("STATUS") == "-1" && it.text("IS_OVERTIME_CODE") == "2" && due(it) },
            count("S03") { it.text("STATUS") == "0" && due(it) },
            count("S03") { it.text("STATUS") in listOf("2", "3") && due(it) },
            count("S03") { it.text("IS_OVERTIME_CODE") == "1" && due(it) },
        ).map { badge(it) }
        waitUntil("the four task tab counts") { (0..3).map { tabCount(activity, it) } == expected }

        activity.findViewById<View>(R.id.ll_date_all).performClick()
        // The period popup is a private field read by reflection; position 2 picks the 6-month
        // period.
        val popup = activity.javaClass.getDeclaredField("mFollowupTimeListPopupWindow").apply { isAccessible = true }.get(activity) as androidx.appcompat.widget.ListPopupWindow
        popup.listView!!.performItemClick(null, 2, 2)
        // Page 3 is the overdue tab.
        val overdue = page(activity, 3)
        waitUntil("the 6-month overdue tasks") {
            activity.findViewById<TextView>(R.id.tv_follow_visit_name).text == "6个月" &&
                "逾期甲" in names(overdue) && rows(overdue).data.all { it.FOLLOW_VISIT_NAME == "006" }
        }

        val overdueRows = overdue.findViewById<RecyclerView>(R.id.rv_entity)
        // The overdue tab is selected so its rows are laid out before the tap.
        activity.findViewById<TabLayout>(R.id.tl_entities).getTabAt(3)!!.select()
        waitUntil("the overdue tab shown") { overdueRows.findViewHolderForAdapterPosition(names(overdue).indexOf("逾期甲")) != null }
        clickChild(overdueRows, names(overdue).indexOf("逾期甲"), R.id.tv_follow_visit_button)
        confirmLatestDialog()
        // Extending sets the row's overtime code back to 2, and it leaves the overdue list.
        waitUntil("the task extended") { (store["T-LATE"] as JsonObject).text("IS_OVERTIME_CODE") == "2" && "逾期甲" !in names(overdue) }

        // The my-patients filter narrows tab 0 to this doctor's due 6-month pending rows.
        activity.findViewById<View>(R.id.filter_mypatient).findViewById<View>(R.id.tv_title).performClick()
        val mine = count("S03") {
            it.text("STATUS") == "-1" && it.text("IS_OVERTIME_CODE") == "2" && due(it) && it.text("FOLLOW_VISIT_NAME") == "006" && it.text("CLINICIAN_NAME") == DOCTOR
        }
        waitUntil("my patients' 6-month tasks") { tabCount(activity, 0) == badge(mine) }

        val calendar = activity.findViewById<CalendarView>(R.id.do_calendarview)
        // tv_right moves the calendar on to next month; its marks load into activity.map keyed by
        // year, month and day.
        activity.findViewById<View>(R.id.tv_right).performClick()
        val key = "%04d%02d%02d".format(firstOfNext.year, firstOfNext.monthValue, 1)
        waitUntil("next month's mark") { activity.map.containsKey(key) }
        val month = (0 until calendar.childCount).map { calendar.getChildAt(it) }.first { it is DossierCalendarMonthView }
        // The column of the 1st: dayOfWeek 7 for Sunday becomes 0, so columns start on Sunday.
        // E.g. a Wednesday, 3, is column 3.
        val column = firstOfNext.dayOfWeek.value % 7
        // x is the centre of that column; y 10 lands in the first week row, where the 1st always
        // is.
        val x = month.width / 7f * (column + 0.5f)
        // A down and an up at the same point make a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10f, 0))
        // the tap's click runs from the main looper, as on a device; the day's list is added then
        // the day's list takes the period and my-patients filters chosen above
        waitUntil("the day's scheduled tasks") { activity.supportFragmentManager.fragments.last().view?.let { "下月随访" in names(it) && "下月他人" !in names(it) } == true }
    }

    @Test
    fun followupSearchExtendsAnOverdueTaskFromTheResults() {
        // An overdue row with a name of its own, so the search finds only it.
        addDossier("T-FIND", "S03", "NAME" to "延期测试", "STATUS" to "-1", "IS_OVERTIME_CODE" to "1",
            "VALIDITY_START_DATETIME" to StandIn.server.dossiers.day(-9), "VALIDITY_END_DATETIME" to StandIn.server.dossiers.day(-2))
        val activity = open(DossierFollowupTaskSearchActivity::class.java) { DossierFollowupTaskSearchActivity.start(it, "S03") }
        activity.findViewById<TextView>(R.id.et_search).text = "延期测试"
        activity.findViewById<View>(R.id.tv_search).performClick()
        val results = activity.findViewById<RecyclerView>(R.id.rv_search)
        fun button() = results.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_follow_visit_button)?.text?.toString()
        // An overdue result shows the extend label on its button.
        waitUntil("the overdue task") { button() == "延期" }

        clickChild(results, 0, R.id.tv_follow_visit_button)
        confirmLatestDialog()
        // After the extend, the search runs again and the same row shows the follow-up label.
        waitUntil("the task extended and searched again") { button() == "随访" }
        // The stored row's overtime code is now 2.
        assertEquals("2", (store["T-FIND"] as JsonObject).text("IS_OVERTIME_CODE"))
    }
}
