package com.dormera.scoringtool

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.bedside.view.DossierStrokeEntitiesActivity
import com.dormera.lib_dossier.home.view.DossierProjectSelectActivity
import com.dormera.lib_dossier.patient.view.DossierPatientEntitiesActivity
import com.dormera.lib_form_collect.collect.view.CollectActivity
import com.dormera.lib_form_collect.model.CollectFormControlModel
import com.dormera.lib_form_collect.test.view.CustomSingleFormCollectTestActivity
import com.dormera.lib_form_collect.util.CollectFormCacheUtil
import com.dormera.lib_scoring_tool.core.model.FormControlModel
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.core.util.FormCacheUtil
import com.dormera.lib_scoring_tool.score.view.ScoreToolActivity
import com.dormera.scoringtool.Screens.find
import com.dormera.scoringtool.Screens.pick
import com.dormera.scoringtool.Screens.settle
import com.dormera.scoringtool.Screens.waitUntil
import com.dormera.scoringtool.Screens.windows
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The start and each menu entry of MainActivity and DossierTestActivity. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {

    @Before
    fun server() {
        // Reading the lazy property starts the server once per run, before any activity is built,
        // so screens that call it on creation find it listening.
        StandIn.server
    }

    /**
     * setup takes the activity through create, start and resume, so its views are laid out and
     * shown when find searches them.
     */
    private fun menu() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Throws on the !! when no shown view has the id; settle after the click lets coroutines and
     * posted list updates finish before the caller asserts.
     */
    private fun Activity.tap(id: Int) = find<View>(window.decorView, id)!!.performClick().also { settle() }

    /**
     * Takes the next intent the activity started from the shadow's queue, or null when none is
     * left.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

    /**
     * Builds the activity class the intent names and passes the intent along, so its extras reach
     * the new screen.
     */
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun theAppStartsOnTheMenu() {
        val activity = menu()
        assertTrue(activity.application is ScoringToolApp)
        assertEquals("开始评分", find<TextView>(activity.window.decorView, R.id.tv_to_score)!!.text.toString())
    }

    @Test
    fun aPickedScaleIsScoredAndItsResultKeptOnTheMenu() {
        val activity = menu()
        activity.tap(R.id.tv_select_form)
        // The scale list opens in a window of its own, so every shown window is searched for the
        // row; any stops at the first window where pick clicks it.
        assertTrue(windows().any { pick(it, "FAST-ED评分#7760") })
        settle()
        assertEquals("FAST-ED评分#7760", find<TextView>(activity.window.decorView, R.id.tv_select_form)!!.text.toString())
        activity.tap(R.id.tv_to_score)

        val scoring = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScoreToolActivity::class.java.name, scoring.intent.component!!.className)
        // 7760 is the number after the # in the picked label and arrives as the form id; -1 would
        // mean the extra is missing.
        assertEquals(7760, scoring.intent.getIntExtra(ScoreToolActivity.EXTRA_FORM_ID, -1))
        val result = com.dormera.lib_scoring_tool.model.response.ScoreResponseData().apply {
            stData = com.dormera.lib_scoring_tool.model.request.STData().apply { STEntityId = "E-NEW" }
        }
        // receiveResult replays the original request with RESULT_OK, as if the scoring screen had
        // closed and returned the result.
        shadowOf(activity).receiveResult(scoring.intent, Activity.RESULT_OK, Intent().putExtra(ScoreToolActivity.SCORE_RESULT_DATA, result))
        assertEquals("E-NEW", MMKV.defaultMMKV()!!.decodeString("cache_entityId"))
    }

    @Test
    fun theSavedReportReopens() {
        val activity = menu()
        activity.tap(R.id.tv_start_score_detail)
        // The report screen is started for a result, so its intent comes from that queue and is
        // launched here by hand.
        val report = launch(shadowOf(activity).nextStartedActivityForResult.intent)
        waitUntil("the report") { find<TextView>(report.window.decorView, com.dormera.lib_scoring_tool.R.id.tv_total_score)?.text?.toString() == "29分" }
    }

    @Test
    fun cachedFormsAreCleared() {
        // One form is saved in each library's cache, so a single tap can be seen clearing both.
        FormCacheUtil.saveForm("7760", FormControlModel(emptyList(), "1.0"))
        CollectFormCacheUtil.saveForm("8095", CollectFormControlModel(emptyList(), FormData(), "1.0"))
        menu().tap(R.id.tv_clear_form_cache)
        assertNull(FormCacheUtil.getForm("7760"))
        assertNull(CollectFormCacheUtil.getForm("8095"))
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theDossierIsEntered() {
        val activity = menu()
        activity.tap(R.id.tv_to_dossier_enter)
        assertEquals(DossierProjectSelectActivity::class.java.name, activity.started().component!!.className)
        activity.tap(R.id.tv_to_dossier_test)
        assertEquals(DossierTestActivity::class.java.name, activity.started().component!!.className)
    }

    @Test
    fun eachDossierTestButtonOpensItsScreen() {
        val activity = Robolectric.buildActivity(DossierTestActivity::class.java).setup().get()
        for ((id, screen) in listOf(
            R.id.tv_to_collect_form to CollectActivity::class.java,
            R.id.tv_to_single_collect_form to CustomSingleFormCollectTestActivity::class.java,
            R.id.tv_to_dossier to DossierProjectSelectActivity::class.java,
            R.id.btn_bedside_collect to DossierStoreEntityCollectActivity::class.java,
            R.id.tv_to_dossier_patient_detail to DossierPatientEntitiesActivity::class.java,
            R.id.tv_to_dossier_bedside_entities to DossierStrokeEntitiesActivity::class.java
        )) {
            activity.tap(id)
            // Some buttons start their screen for a result and others do not, so the for-result
            // queue is tried first and the plain queue is the fallback; a button found in neither
            // fails on the !!.
            assertEquals(screen.name, (shadowOf(activity).nextStartedActivityForResult?.intent ?: activity.started()).component!!.className)
        }
    }
}
