package com.dormera.scoringtool.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dormera.scoringtool.Screens
import com.dormera.scoringtool.StandIn
import java.time.Duration
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.system.exitProcess

/**
 * The start command: does the host's part and no more. It starts the stand-in server, then the app
 * (its Application class and MainActivity) under Robolectric, prints the screen and reads commands
 * from standard input until it ends:
 *   tap <id or text>     click a view, found by its id name or its text (dialogs and popups first)
 *   pick <text>          pick the list or popup row that shows the text
 *   type <id> <text>     type text into a field
 *   back                 press Back (a shown dialog takes it first)
 *   show                 print the screen again (after waiting for the server)
 */
fun main() {
    val result = JUnitCore.runClasses(StartSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class StartSession {

    /** Started screens, the top last, with the intent each was started for a result by (or null). */
    private val stack = ArrayList<Pair<Activity, Intent?>>()
    /** Every screen started, so that the windows of those below the top (or closed) are not printed as popups. */
    private val screens = HashSet<View>()
    private var lastToast: Any? = null

    @Test
    fun run() {
        StandIn.server
        println("app: ${RuntimeEnvironment.getApplication().javaClass.name}")
        val main = Class.forName("com.dormera.scoringtool.MainActivity") as Class<Activity>
        push(Robolectric.buildActivity(main).setup().get(), null)
        settle()
        if (stack.isNotEmpty()) print()
        val input = System.`in`.bufferedReader()
        while (stack.isNotEmpty()) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            println("> $line")
            try {
                command(line)
            } catch (e: Exception) {
                println("! ${e.message ?: e}")
            }
            settle()
            if (stack.isNotEmpty()) print()
        }
        if (stack.isEmpty()) println("(the app has closed)")
    }

    private fun command(line: String) {
        val word = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "")
        when (word) {
            "tap" -> (find(rest) ?: error("no view '$rest' on the screen")).performClick()
            "pick" -> pick(rest)
            "type" -> (find(rest.substringBefore(' ')) as? EditText ?: error("no field '${rest.substringBefore(' ')}'"))
                .setText(rest.substringAfter(' ', ""))
            "back" -> ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.onBackPressed() ?: top().onBackPressed()
            "show" -> Unit
            else -> error("commands: tap <id|text>, pick <text>, type <id> <text>, back, show")
        }
    }

    private fun top() = stack.last().first

    /** Windows from the top: popups and dialogs over the top screen, then the screen. */
    private fun windows(): List<View> = Screens.windows().filter { it !in screens } + top().window.decorView

    private fun push(screen: Activity, request: Intent?) {
        stack += screen to request
        screens += screen.window.decorView
    }

    private fun visible(root: View) = Screens.shown(root)

    private fun idName(view: View) =
        if (view.id == View.NO_ID || view.id < 0x01000000) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun find(what: String): View? = windows().firstNotNullOfOrNull { window ->
        visible(window).firstOrNull { idName(it) == what } ?: visible(window).firstOrNull { (it as? TextView)?.text?.toString() == what }
    }

    private fun pick(text: String) {
        for (window in windows()) {
            if (Screens.pick(window, text)) return
            val row = visible(window).firstOrNull { (it as? TextView)?.text?.toString() == text } ?: continue
            var v: View = row
            while (v.parent is View && v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as View
            v.performClick()
            return
        }
        error("no row '$text' on the screen")
    }

    /** Runs the app until it is still: the main looper, the server's answers, started and finished screens. */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(15)
            follow()
        }
    }

    /** Does what the system would: starts the screens the app started, closes the finished ones and hands back results. */
    private fun follow() {
        if (stack.isEmpty()) return
        val started = shadowOf(top()).nextStartedActivityForResult
        if (started != null) {
            val component = started.intent.component ?: return
            val type = Class.forName(component.className) as Class<Activity>
            push(Robolectric.buildActivity(type, started.intent).setup().get(), started.intent.takeIf { started.requestCode >= 0 })
            return
        }
        val (done, request) = stack.last()
        if (done.isFinishing) {
            stack.removeAt(stack.size - 1)
            val result = shadowOf(done)
            if (stack.isNotEmpty() && request != null) shadowOf(top()).receiveResult(request, result.resultCode, result.resultIntent)
        }
    }

    private fun print() {
        println("== ${top().javaClass.simpleName}")
        for (window in windows()) {
            if (window != top().window.decorView) println("-- dialog/popup")
            for (view in visible(window)) {
                val id = idName(view)
                val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
                if (id != null || text != null) println("  [${id ?: "-"}] ${view.javaClass.simpleName}${text?.let { " \"${it.replace('\n', ' ')}\"" } ?: ""}")
            }
        }
        val toast = ShadowToast.getLatestToast()
        if (toast != null && toast !== lastToast) {
            lastToast = toast
            val text = ShadowToast.getTextOfLatestToast()
                ?: toast.view?.let { visible(it).filterIsInstance<TextView>().firstOrNull()?.text?.toString() }
            println("-- toast: $text")
        }
    }
}
