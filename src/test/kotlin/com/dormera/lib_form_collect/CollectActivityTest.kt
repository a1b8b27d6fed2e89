package com.dormera.lib_form_collect

import android.view.View
import com.dormera.lib_form_collect.FormScreens.launch
import com.dormera.lib_form_collect.FormScreens.rowWith
import com.dormera.lib_form_collect.FormScreens.rows
import com.dormera.lib_form_collect.FormScreens.texts
import com.dormera.lib_form_collect.FormScreens.viewModel
import com.dormera.lib_form_collect.FormScreens.waitUntil
import com.dormera.lib_form_collect.collect.view.CollectActivity
import com.dormera.lib_form_collect.util.CollectFormCacheUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectActivityTest {

    private fun open(): CollectActivity {
        val activity = launch(CollectActivity::class.java) { CollectActivity.start(it) }
        waitUntil("the form list") { rows(activity.window.decorView, R.id.rv_forms).size == 5 }
        return activity
    }

    @Test
    fun formsLoadWithStatusAndWarningAndNextTimeFromTheCache() {
        FormScreens.freshCache()
        val activity = open()
        val root = activity.window.decorView
        // the upload form is hidden; the others in formOrder
        assertEquals(listOf("基本信息", "病史", "体格检查", "用药情况", "静脉溶栓"),
            rows(root, R.id.rv_forms).map { texts(it)[0] })
        assertNotNull(CollectFormCacheUtil.getForm("8095"))

        // a wrong ID number in the saved data: the form is being filled, and warns
        runBlocking { viewModel(activity).setItemsDataWithCustomGroupNew(hashMapOf("8095" to hashMapOf<String, Any>("id_number" to "110101199003071234")), "") }
        waitUntil("the warning") { rowWith(root, R.id.rv_forms, "基本信息").findViewById<View>(R.id.iv_icon_jg).visibility == View.VISIBLE }
        // the status is worked out on coming back from the form
        rowWith(root, R.id.rv_forms, "基本信息").performClick()
        waitUntil("the form's items") { rows(root, R.id.rv_form_items).isNotEmpty() }
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("the status") { texts(rowWith(root, R.id.rv_forms, "基本信息")).last() == "填写中" }
        activity.finish()

        // the server sends no design for an edition the app has: the cache serves
        val again = open()
        assertFalse(again.isFinishing)
    }
}
