/*
 * Checks the query that DossierStrokeEntityListViewModel builds. Each test sets a tab status,
 * filters or sorts on a view model, calls refreshList, and compares the paras and order that
 * StandIn.server recorded for that call. request waits for a new request by identity, so it reads
 * only the answer to its own refresh. JSON is compared as parsed objects, so key order does not
 * matter.
 */
package com.dormera.lib_dossier

import com.dormera.lib_dossier.DossierTestSupport.signIn
import com.dormera.lib_dossier.DossierTestSupport.waitUntil
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntityListViewModel
import com.dormera.lib_dossier.followup.viewmodel.DossierFollowupEntitiesViewModel
import com.dormera.lib_dossier.model.DossierFilterCheckBean
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.scoringtool.StandIn
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The paras and order the list view model sends for each tab, filter and sort (A00019). */
@RunWith(RobolectricTestRunner::class)
class DossierListParasTest {

    @Before
    fun setUp() = signIn()

    /** Refreshes [vm]'s list and returns the paras and the order the server got. */
    private fun request(vm: DossierStrokeEntityListViewModel): Pair<JsonObject, String> {
        // Kept so the wait can spot the next request by reference.
        val before = StandIn.server.dossiers.lastListRequest
        vm.refreshList()
        waitUntil("the list request") { StandIn.server.dossiers.lastListRequest !== before }
        val sent = StandIn.server.dossiers.lastListRequest!!
        // paras arrives as a JSON string and is parsed; order is sent as plain text.
        return Gson().fromJson(sent["paras"].asString, JsonObject::class.java) to sent["order"].asString
    }

    private fun json(text: String) = Gson().fromJson(text, JsonObject::class.java)

    @Test
    fun eachTabSendsItsStatus() {
        // Every request carries the department, so each expected paras starts with it.
        val unit = """"Attending_Unit_M":"神经内科""""
        // Keys pair a system id with a tab status. E.g. S02 with -100 sends only the department,
        // S03 with 2 sends Status_U with both 2 and 3, and S03 with 10003 sends overtime code 1
        // and no status.
        val expected = mapOf(
            "S02" to -100 to "{$unit}",
            "S02" to 0 to """{$unit,"Status_M":"0"}""",
            "S02" to 2 to """{$unit,"Status_M":"2"}""",
            "S02" to 4 to """{$unit,"Status_M":"4"}""",
            "S03" to -1 to """{$unit,"Status_M":"-1","IS_OverTime_Code_M":"2"}""",
            "S03" to 0 to """{$unit,"Status_M":"0"}""",
            "S03" to 2 to """{$unit,"Status_U":["2","3"]}""",
            "S03" to 10003 to """{$unit,"IS_OverTime_Code_M":"1"}""",
        )
        // A new view model for each tab, so nothing carries over from the case before.
        expected.forEach { (tab, paras) ->
            val vm = DossierStrokeEntityListViewModel(tab.first).apply { status = tab.second }
            // The tab pair is the assertion message, naming the case that failed.
            assertEquals("$tab", json(paras), request(vm).first)
        }
    }

    @Test
    fun eachFilterSendsItsKey() {
        val vm = DossierStrokeEntityListViewModel("S02")
        vm.mMainDiagSelectFilterBean.list.add(DossierFilterItemBean("003", "脑梗死"))
        // This bean's value is sent under Operation_S, as the expected paras show.
        vm.mIfDiagnosisSelectFilterBean.value = "1"
        vm.mDossierStrokeEntityMoreFilterBean!!.apply {
            mSexSelectFilterBean = DossierFilterItemBean("2", "女", "Sex_Code_M")
            // Range beans take the minimum as their first argument and the maximum as their third;
            // the sent array keeps an empty string for a side left unset, as AdmissionDate_R and
            // Separation_Time_R show.
            mAgeSelectFilterBean = DossierFilterRangeBean("40", "", "70", "", "Age_R")
            mInHospitalSelectFilterBean = DossierFilterRangeBean("2024-01-01T00:00:00.000Z", "", "", "", "AdmissionDate_R")
            mOutHospitalSelectFilterBean = DossierFilterRangeBean("", "", "2024-02-01T00:00:00.000Z", "", "Separation_Time_R")
            mTreatmentTypeSelectFilterBean = DossierFilterCheckBean("Procedure_Code_UU", arrayListOf(DossierFilterItemBean("014", "静脉溶栓")))
            mReportSelectFilterBean = DossierFilterItemBean("1", "是", "Reported_Status_CSDC_Code_M")
            mClinicianNameFilterBean = DossierFilterItemBean("医生乙", "", "CLINICIAN_NAME_M")
        }
        val (paras, _) = request(vm)
        assertEquals(
            json(
                """{"Attending_Unit_M":"神经内科","Diagnosis_Code_U":["003"],"Operation_S":"1","Sex_Code_M":"2",
                "Age_R":["40","70"],"AdmissionDate_R":["2024-01-01T00:00:00.000Z",""],
                "Separation_Time_R":["","2024-02-01T00:00:00.000Z"],"Procedure_Code_UU":["014"],
                "Reported_Status_CSDC_Code_M":"1","CLINICIAN_NAME_M":"医生乙"}"""
            ),
            paras
        )
    }

    @Test
    fun theFollowupBoardFiltersSendPeriodDoctorAndDay() {
        // The follow-up board's view model for S03 holds the period and doctor filters chosen on
        // it.
        val board = DossierFollowupEntitiesViewModel("S03", 4)
        board.setFollowupVisitNameSelectFilter("006")
        board.setFollowupMyPatientSelectFilter(DossierTestSupport.DOCTOR)
        // Only the maxValue of today's range is used, as the upper bound of the scheduled time.
        val today = board.todayScheduleRangeTime
        val vm = DossierStrokeEntityListViewModel("S03").apply {
            status = 0
            // getFilterBean(1) hands over the board's period and doctor filters.
            mDossierStrokeEntityMoreFilterBean = board.getFilterBean(1)
            mFollowupScheduledTimeFilterBean.maxValue = today.maxValue
        }
        // The scheduled-time range goes out with an empty lower bound and today's end as its upper
        // one.
        assertEquals(
            json(
                """{"Attending_Unit_M":"神经内科","Status_M":"0","FOLLOW_VISIT_NAME_M":"006",
                "CLINICIAN_NAME_M":"${DossierTestSupport.DOCTOR}","Validity_Start_DateTime_R":["","${today.maxValue}"]}"""
            ),
            request(vm).first
        )
    }

    @Test
    fun theSortsSendTheirOrder() {
        val vm = DossierStrokeEntityListViewModel("S02")
        // With no sort chosen the list is ordered by edit time, newest first.
        assertEquals("EditTime desc", request(vm).second)
        // sortType 2 sends descending and 1 ascending; setting the create-time sort back to 0 lets
        // the admission-date sort apply.
        vm.mCreateTimeOrder.sortType = 2
        assertEquals("CREATETIME desc", request(vm).second)
        vm.mCreateTimeOrder.sortType = 0
        vm.mInHospitalTimeOrder.sortType = 1
        assertEquals("ADMISSIONDATE asc", request(vm).second)
    }
}
