package com.dormera.scoringtool

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Test helpers for driving real screens: wait for the app and the stand-in server, find views. */
object Screens {

    /** Runs the main looper (and its clock) until [condition] holds; fails after 15 s. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Lets what a tap set going (coroutines, posted list updates) run out. */
    fun settle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
        Thread.sleep(10)
    }

    /** The app's windows (screens, dialogs, popups) that are shown, the latest first. */
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
        return views.filter { it.isShown }.reversed()
    }

    /** Picks the row of a list (a list view or a popup's) that shows [text]. */
    fun pick(root: View, text: String): Boolean {
        for (list in shown(root).filterIsInstance<android.widget.AdapterView<*>>()) {
            val i = (0 until list.childCount).firstOrNull { i -> shown(list.getChildAt(i)).any { (it as? TextView)?.text?.toString() == text } } ?: continue
            val position = list.firstVisiblePosition + i
            return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position))
        }
        return false
    }

    /** The visible views under [root] (itself included), depth first. */
    fun shown(root: View): List<View> =
        if (root.visibility != View.VISIBLE) emptyList()
        else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

    /** The first shown view under [root] with [id] (several pages may hold the same ids). */
    fun <T : View> find(root: View, id: Int): T? = shown(root).firstOrNull { it.id == id } as T?

    /** The latest toast's text (utilcodex's ToastUtils shows it in a view of its own, posted). */
    fun toastText(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        val toast = org.robolectric.shadows.ShadowToast.getLatestToast() ?: return null
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
            ?: shown(toast.view!!).filterIsInstance<TextView>().firstOrNull()?.text?.toString()
    }

    /** The first shown TextView under [root] whose text is [text]. */
    fun text(root: View, text: String): TextView? =
        shown(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }
}
