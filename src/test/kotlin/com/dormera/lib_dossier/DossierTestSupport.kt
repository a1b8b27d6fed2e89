package com.dormera.lib_dossier

import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_scoring_tool.model.STUserBean
import com.dormera.scoringtool.StandIn
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The dossier tests' signed-in doctor, department and project, and waiting on the main looper. */
object DossierTestSupport {
    const val DOCTOR = "测试用户11"
    /** The doctor's department: the lists show the dossiers of this unit (ATTENDING_UNIT). */
    const val DEPARTMENT = "神经内科"

    fun signIn(projectId: String = "P01") {
        StandIn.server
        DossierCacheUtil.saveUserBean(
            Gson().fromJson(
                """{"userinfo":{"account":"demo_account_1","uuCode":"00100","name":"$DOCTOR","department":"$DEPARTMENT"}}""",
                STUserBean::class.java
            )
        )
        DossierCacheUtil.setProjectId(projectId)
    }

    /** Runs [start] from a host screen and opens the screen it starts. */
    fun <T : Activity> open(type: Class<T>, start: (Activity) -> Unit): T {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        start(host)
        return Robolectric.buildActivity(type, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** Runs the main looper (its clock too, for delays and animations) until [done], at most 15 s. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }
}
