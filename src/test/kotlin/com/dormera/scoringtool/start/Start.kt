package com.dormera.scoringtool.start

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Rect
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dormera.scoringtool.Screens
import com.dormera.scoringtool.StandIn
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import java.io.File
import java.io.FileNotFoundException
import java.net.URL
import java.net.URLConnection
import java.time.Duration
import java.util.WeakHashMap
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import kotlin.system.exitProcess

/**
 * The start command: does the host's part (what the system and the device do) and no more. It starts the
 * stand-in server, then the app (its Application class and MainActivity) under Robolectric, prints the screen
 * and reads commands from standard input until it ends:
 *   tap <id or text>[#n]     click a view found by its id name or its text (the n-th shown, dialogs and popups
 *                            first); a touch on a view that takes no click goes to the parent that does
 *   pick <text>              tap the row that shows the text, scrolling the lists on the screen to it (until they
 *                            stop moving)
 *   type <id>[#n] <text>     type text into a field
 *   scroll [<id>[#n]] [up]   scroll a list, scroll view or pager page one screen down (or up); a view's text or
 *                            id names the list it is in (a picker's wheel by one of its items: `scroll 2024年`)
 *   swipe <id> left|right    swipe a pager to its next (left) or previous (right) page
 *   refresh <id>             pull a list down to refresh it
 *   scan <text>              the open capture screen's camera reads a code that holds the text
 *   picture <file>           the camera or gallery app the app opened gives back the picture in the file
 *   allow                    allow what the system's permission dialog asks
 *   back                     press Back (to the other app or system dialog that is open, else the top window)
 *   show                     print the screen again (after waiting for the server)
 */
fun main() {
    val result = JUnitCore.runClasses(StartSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

private const val ASK_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
private const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // the phone screen the tests use
class StartSession {

    /** A started screen and the intent it was started for a result by (or null). */
    private class Screen(val controller: ActivityController<out Activity>, val request: Intent?) {
        val activity: Activity get() = controller.get()
    }

    /** Started screens, the top last. */
    private val stack = ArrayList<Screen>()
    /** A request to another app or the system (a camera, a gallery, the permission dialog) that waits for its answer, and the screen that made it. */
    private var other: Pair<Activity, Intent>? = null
    private var lastToast: Any? = null
    /** The address each web view has loaded. */
    private val loaded = WeakHashMap<WebView, String>()

    @Test
    fun run() {
        StandIn.server
        println("app: ${RuntimeEnvironment.getApplication().javaClass.name}")
        // the device: a back camera, and a speaker that plays any sound (a scan's beep)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // a camera app (answered by `picture`) and the media store it and the app keep pictures in
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.camera"; name = "Camera" } })
        Robolectric.setupContentProvider(Pictures::class.java, MediaStore.AUTHORITY)
        val main = Class.forName("com.dormera.scoringtool.MainActivity") as Class<Activity>
        stack += Screen(Robolectric.buildActivity(main).setup(), null)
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
        val rest = line.substringAfter(' ', "").trim()
        when (word) {
            "tap" -> tap(view(rest))
            "pick" -> pick(rest)
            "type" -> (view(rest.substringBefore(' ')) as? EditText ?: error("no field '${rest.substringBefore(' ')}'"))
                .setText(rest.substringAfter(' ', ""))
            "scroll" -> scroll(rest.split(' ').filter { it.isNotEmpty() })
            "swipe" -> swipe(view(rest.substringBefore(' ')), rest.substringAfter(' ', ""))
            "refresh" -> (around(view(rest), RefreshLayout::class.java) ?: error("'$rest' is no list to refresh")).autoRefresh()
            "scan" -> scan(rest)
            "picture" -> picture(File(rest))
            "allow" -> allow()
            "back" -> back()
            "show" -> Unit
            else -> error("commands: tap <id|text>[#n], pick <text>, type <id> <text>, scroll [<id>] [up], " +
                "swipe <id> left|right, refresh <id>, scan <text>, picture <file>, allow, back, show")
        }
    }

    private fun top() = stack.last().activity

    /** The activity a window's or dialog's context belongs to. */
    private fun owner(context: Context?): Activity? =
        context as? Activity ?: (context as? ContextWrapper)?.let { owner(it.baseContext) }

    /** The top screen's windows from the top: its popups and dialogs, then the screen. */
    private fun windows(): List<View> =
        Screens.windows().filter { it != top().window.decorView && owner(it.context) == top() } + top().window.decorView

    /** The views on the screen (shown and not scrolled or paged out of sight), window by window. */
    private fun onScreen(window: View) = Screens.shown(window).filter { it.getGlobalVisibleRect(Rect()) }

    private fun shown() = windows().flatMap { onScreen(it) }

    private fun idName(view: View) =
        if (view.id == View.NO_ID || view.id < 0x01000000) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun matches(what: String) = shown().filter { idName(it) == what || (it as? TextView)?.text?.toString() == what }

    /** The first view shown with the id name or text [what], or with `name#n` the n-th one. */
    private fun find(what: String): View? = matches(what).firstOrNull()
        ?: what.substringAfterLast('#', "").toIntOrNull()?.let { matches(what.substringBeforeLast('#')).getOrNull(it - 1) }

    private fun view(what: String) = find(what) ?: error("no view '$what' on the screen")

    /** [view] itself or its nearest parent of [type], else the first such view inside it. */
    private fun <T> around(view: View, type: Class<T>): T? =
        generateSequence(view) { it.parent as? View }.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
            ?: Screens.shown(view).firstOrNull { type.isInstance(it) }?.let { type.cast(it) }

    /** A touch lands on the view and, when it takes no click, on the nearest parent that does (a list row is its list's item click). */
    private fun tap(view: View) {
        var v = view
        while (!v.isClickable && v.parent is View && v.parent !is AdapterView<*>) v = v.parent as View
        val list = v.parent as? AdapterView<*>
        if (list != null && !v.isClickable) {
            val position = list.getPositionForView(v)
            list.performItemClick(v, position, list.getItemIdAtPosition(position))
        } else v.performClick()
    }

    /** Taps the row that shows [text], scrolling the lists on the screen down, then up, until it shows. */
    private fun pick(text: String) {
        for (up in listOf(false, true)) {
            find(text)?.let { return tap(it) }
            for (list in shown().filter { it is AbsListView || it is RecyclerView }) {
                while (scrollPage(list, up)) find(text)?.let { return tap(it) }
            }
        }
        error("no row '$text' on the screen")
    }

    /** Scrolls [view] one screen down (or up) through its own scrolling; false when it can't go that way or doesn't move. */
    private fun scrollPage(view: View, up: Boolean): Boolean {
        val dy = if (up) -view.height else view.height
        if (!view.canScrollVertically(dy)) return false
        val before = offset(view)
        if (view is AbsListView) view.scrollListBy(dy) else view.scrollBy(0, dy)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return offset(view) != before
    }

    /** Where [view] is scrolled to. */
    private fun offset(view: View): Any = when (view) {
        is RecyclerView -> view.computeVerticalScrollOffset()
        is AbsListView -> view.firstVisiblePosition to view.getChildAt(0)?.top
        else -> view.scrollY
    }

    /**
     * `scroll [<id>] [up]`: the named view (or, in a pager page or a container, the first one inside that scrolls, else
     * the nearest one around it: a wheel's item scrolls its wheel).
     */
    private fun scroll(words: List<String>) {
        val up = words.lastOrNull() == "up"
        val named = words.firstOrNull()?.takeIf { words.size == 2 || !up }?.let { view(it) }
        val views = named?.let { onScreen(it) + generateSequence(it.parent as? View) { v -> v.parent as? View } }
            ?: windows().flatMap { onScreen(it) }
        val dy = if (up) -1 else 1
        val target = views.firstOrNull { it.canScrollVertically(dy) }
            ?: error("nothing there scrolls ${if (up) "up" else "down"} any further")
        scrollPage(target, up)
    }

    /** A swipe turns the pager a page, when it takes swipes (a finger moving left brings the next page). */
    private fun swipe(view: View, way: String) {
        val pager = around(view, ViewPager2::class.java) ?: error("no pager at '${idName(view)}'")
        check(way == "left" || way == "right") { "swipe <id> left|right" }
        check(pager.isUserInputEnabled) { "this pager takes no swipe" }
        val page = pager.currentItem + if (way == "left") 1 else -1
        check(page in 0 until (pager.adapter?.itemCount ?: 0)) { "the pager has no page that way" }
        pager.setCurrentItem(page, true)
    }

    /** What the camera and decoder do when a code comes into view: the barcode view gets the decoded text. */
    private fun scan(text: String) {
        val barcode = Screens.shown(top().window.decorView).filterIsInstance<BarcodeView>().firstOrNull()
            ?: error("no capture screen is open")
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(barcode) as Handler
        Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
            BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget()
    }

    /** The camera or gallery app answers with the picture in [file]: a camera writes it where it was asked to, a gallery gives its address. */
    private fun picture(file: File) {
        check(file.isFile) { "no file $file" }
        val request = other?.second
        when (request?.action) {
            MediaStore.ACTION_IMAGE_CAPTURE -> {
                val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) ?: error("the camera was given no place for the picture")
                top().contentResolver.openOutputStream(output)!!.use { file.inputStream().copyTo(it) }
                answer(Activity.RESULT_OK, null)
            }
            Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT -> answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file.absoluteFile)))
            else -> error("no camera or gallery is open")
        }
    }

    /** Back goes to the other app that is open (which closes without an answer), else to the top focusable window. */
    private fun back() {
        if (other != null) return answer(Activity.RESULT_CANCELED, null)
        val window = windows().first { ((it.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0) and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 }
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) window.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
    }

    /** Runs the app until it is still: the main looper, the server's answers, started and finished screens, frames. */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(15)
            follow()
            if (stack.isNotEmpty()) frame()
        }
    }

    /**
     * A frame: as the system draws the top screen, each view's scroller moves on (a drawer slides open) and a web
     * view loads the address it was given.
     */
    private fun frame() = windows().flatMap { Screens.shown(it) }.forEach { view ->
        view.computeScroll()
        if (view is WebView) load(view)
    }

    /** Loads a web view's new address once: the page's title goes to the view's chrome client. */
    private fun load(view: WebView) {
        val url = shadowOf(view).lastLoadedUrl ?: return
        if (loaded.put(view, url) == url) return
        val page = runCatching { URL(url).readText() }.getOrDefault("")
        val title = Regex("<title>(.*?)</title>", RegexOption.DOT_MATCHES_ALL).find(page)?.groupValues?.get(1) ?: url
        shadowOf(view).webChromeClient?.onReceivedTitle(view, title)
    }

    /** Does what the system would: starts the screens the app started, closes the finished ones and hands back results. */
    private fun follow() {
        if (stack.isEmpty()) return
        val started = shadowOf(top()).nextStartedActivityForResult
        if (started != null) return start(started.intent, started.requestCode)
        val finished = stack.indexOfFirst { it.activity.isFinishing }
        if (finished >= 0) finish(finished)
        if (other != null && (stack.isEmpty() || other!!.first != top())) other = null
    }

    /** The screen below is paused, the new one created, started and resumed, then the one below stopped (its window hidden). */
    private fun start(intent: Intent, requestCode: Int) {
        val type = intent.component?.let { runCatching { Class.forName(it.className) }.getOrNull() } as Class<Activity>?
            ?: return otherApp(intent, requestCode)
        val below = stack.last().controller
        below.pause()
        stack += Screen(Robolectric.buildActivity(type, intent).setup(), intent.takeIf { requestCode >= 0 })
        below.stop().get().window.decorView.visibility = View.INVISIBLE
    }

    /**
     * An intent for another app is shown as the system's "open with" would show it; one for a result waits for its
     * answer. The system's permission dialog answers at once for permissions already given.
     */
    private fun otherApp(intent: Intent, requestCode: Int) {
        if (requestCode >= 0) other = top() to intent
        val asked = intent.getStringArrayExtra(PERMISSION_NAMES)
        if (intent.action == ASK_PERMISSIONS && asked != null && asked.all { top().checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) return allow()
        if (requestCode >= 0) return
        val extras = intent.extras?.let { b -> b.keySet().joinToString { "$it=${b.get(it)}" } }
        println("-- to another app: ${intent.action}${intent.data?.let { " $it" } ?: ""}${intent.type?.let { " $it" } ?: ""}" +
            (extras?.let { " [$it]" } ?: ""))
    }

    /** The user allows what the system's permission dialog asks. */
    private fun allow() {
        val asked = other?.second?.getStringArrayExtra(PERMISSION_NAMES) ?: error("no permission is asked")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked)
        answer(Activity.RESULT_OK, Intent().putExtra(PERMISSION_NAMES, asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size) { PackageManager.PERMISSION_GRANTED }))
    }

    /** The other app (or the system's dialog) closes with its answer to the screen that asked. */
    private fun answer(resultCode: Int, data: Intent?) {
        val (screen, request) = other ?: return
        other = null
        shadowOf(screen).receiveResult(request, resultCode, data)
    }

    /**
     * A finished screen is paused; the one below comes back (restarted and shown, given the result, resumed); the
     * finished one is stopped and destroyed.
     */
    private fun finish(index: Int) {
        val done = stack.removeAt(index)
        val below = stack.getOrNull(index - 1)
        val wasTop = index == stack.size
        if (wasTop) done.controller.pause()
        if (wasTop) below?.controller?.restart()?.get()?.window?.decorView?.visibility = View.VISIBLE
        if (below != null && done.request != null) {
            shadowOf(below.activity).receiveResult(done.request, shadowOf(done.activity).resultCode, shadowOf(done.activity).resultIntent)
        }
        if (wasTop) below?.controller?.resume()
        if (wasTop) done.controller.stop()
        done.controller.destroy()
    }

    private fun print() {
        println("== ${top().javaClass.simpleName}")
        val windows = windows().map { it to onScreen(it) }
        val count = windows.flatMap { it.second }.mapNotNull { idName(it) }.groupingBy { it }.eachCount()
        val seen = HashMap<String, Int>()
        for ((window, views) in windows) {
            if (window != top().window.decorView) println("-- dialog/popup")
            for (view in views) {
                val id = idName(view)?.let { if (count[it]!! > 1) "$it#${seen.merge(it, 1, Int::plus)}" else it }
                val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
                if (id != null || text != null) println("  [${id ?: "-"}] ${view.javaClass.simpleName}${text?.let { " \"${it.replace('\n', ' ')}\"" } ?: ""}")
            }
        }
        other?.second?.let { request ->
            val asked = request.getStringArrayExtra(PERMISSION_NAMES)
            println(if (request.action == ASK_PERMISSIONS && asked != null) "-- the system asks to allow ${asked.joinToString { it.substringAfterLast('.') }}: `allow`, or `back`"
                else "-- open in another app: ${request.action} (`picture <file>` answers a camera or gallery, `back` cancels)")
        }
        val toast = ShadowToast.getLatestToast()
        if (toast != null && toast !== lastToast) {
            lastToast = toast
            val text = ShadowToast.getTextOfLatestToast()
                ?: toast.view?.let { Screens.shown(it).filterIsInstance<TextView>().firstOrNull()?.text?.toString() }
            println("-- toast: $text")
        }
    }
}

/**
 * The device's media store as far as a camera app and a reader of pictures use it: each picture a file in Pictures/,
 * named as inserted (with the extension of its type, as the media store adds it).
 */
class Pictures : ContentProvider() {
    private val files = ArrayList<File>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "${System.currentTimeMillis()}"
        val type = values?.getAsString(MediaStore.MediaColumns.MIME_TYPE) ?: "image/jpeg"
        files += File(folder, if ('.' in name) name else "$name.${type.substringAfter('/').replace("jpeg", "jpg")}")
        return ContentUris.withAppendedId(uri, files.size.toLong())
    }

    private fun file(uri: Uri) = files.getOrNull(ContentUris.parseId(uri).toInt() - 1) ?: throw FileNotFoundException("$uri")

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        query(uri, projection, null, null)

    /** The newest first, a page of them when asked for one (`<limit> offset <offset>`, as SQL's LIMIT). */
    override fun query(uri: Uri, projection: Array<String>?, args: Bundle?, cancel: CancellationSignal?): Cursor {
        val columns = projection ?: arrayOf("_id", "_data", "_display_name", "_size", "mime_type", "bucket_id", "bucket_display_name")
        val page = args?.getString("android:query-arg-sql-limit")?.split(" offset ")?.map { it.trim().toInt() }
        val ids = (uri.lastPathSegment?.toIntOrNull()?.let { listOf(it) }?.filter { it in 1..files.size } ?: files.indices.map { it + 1 }.reversed())
            .drop(page?.getOrNull(1) ?: 0).take(page?.first() ?: Int.MAX_VALUE)
        return MatrixCursor(columns).apply {
            for (id in ids) {
                val file = files[id - 1]
                val values = mapOf("_id" to id, "_data" to file.path, "_display_name" to file.name, "_size" to file.length(),
                    "mime_type" to URLConnection.guessContentTypeFromName(file.name), "bucket_id" to file.parent.hashCode(),
                    "bucket_display_name" to file.parentFile!!.name)
                addRow(columns.map { values[it] })
            }
        }
    }

    override fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(file(uri).name)
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
