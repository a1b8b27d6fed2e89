package com.dormera.lib_form_collect

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_form_collect.util.CollectFormCacheUtil
import com.dormera.scoringtool.StandIn
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starting the form screens as the app does, and waiting on them while they talk to the stand-in server. */
object FormScreens {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds, for at most [ms]. */
    fun waitUntil(what: String, ms: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Runs [start] (a screen's own start function) and brings up the activity it started. */
    fun <A : Activity> launch(type: Class<A>, start: (android.content.Context) -> Unit): A {
        StandIn.server
        val app = RuntimeEnvironment.getApplication()
        start(app)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun freshCache() {
        StandIn.server
        CollectFormCacheUtil.clearAllFormCache()
    }

    fun viewModel(activity: FragmentActivity): CollectViewModel =
        ViewModelProvider(activity)[CollectViewModel::class.java]

    /** The visible rows of the list shown in [root] under [id], laid out. */
    fun rows(root: View, id: Int): List<View> {
        val rv = root.findViewById<RecyclerView>(id) ?: return emptyList()
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The texts of the visible TextViews under [view], in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun rowWith(root: View, id: Int, text: String): View =
        rows(root, id).first { texts(it).contains(text) }
}
