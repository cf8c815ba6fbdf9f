/*
 * Drives the app from SplashActivity to MainActivity under Robolectric with native graphics, one
 * screen at a time. start points RetrofitConfig.baseUrl at a local BackendServer. For each
 * activity it pumps the main looper until that activity starts another, calling tap when it
 * stalls. It then builds the started activity from the captured intent. shoot draws each screen's
 * decor view into a PNG named by its step number. pump runs the looper against real time because
 * server replies arrive on other threads, and idling without waiting would miss them.
 */
package com.torrara.archive.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.torrara.archive.backend.BackendServer
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.ui.activity.MainActivity
import com.torrara.archive.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start command (`mvn -q test -Pstart`): runs the app from SplashActivity against the backend
 * stand-in, starts each activity the app starts, as the system would, until MainActivity, and
 * writes a PNG of each screen reached to <build dir>/screens/<n>-<Activity>.png.
 * A screen that starts nothing by itself gets the taps a user would give (see [tap]).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    /**
     * The screensDir system property overrides the output folder. Without it, the PNGs go to
     * target/screens under the working directory.
     */
    private val screens = File(System.getProperty("screensDir") ?: "target/screens")

    @Test
    fun start() {
        val server = BackendServer()
        // server.start() returns the port, so every request the app makes in this run goes to the
        // loopback server.
        RetrofitConfig.baseUrl = "http://127.0.0.1:${server.start()}/"
        screens.mkdirs()
        try {
            var controller: ActivityController<out Activity> =
                Robolectric.buildActivity(SplashActivity::class.java).setup()
            // At most ten screens are visited. A chain that has not reached MainActivity by then
            // ends in the error after the loop.
            for (n in 1..10) {
                val activity = controller.get()
                println("start: screen $n ${activity.javaClass.simpleName}")
                if (activity is MainActivity) {
                    // The condition is never true, so the looper runs the full five seconds and
                    // lets MainActivity's replies arrive before the shot.
                    pump(5_000) { false }
                    shoot(activity, n)
                    return
                }
                var taps = 0
                // Each round waits up to 8 s for a started activity. On a timeout, the first round
                // shoots the screen and every round taps once, and the 13th tap fails the run. A
                // splash that forwards by itself keeps taps at 0 and is shot after the loop
                // instead.
                while (!pump(8_000) { shadowOf(activity).peekNextStartedActivity() != null }) {
                    if (taps == 0) shoot(activity, n)
                    if (++taps > 12) error("${activity.javaClass.simpleName} started no activity")
                    tap(activity)
                }
                if (taps == 0) shoot(activity, n)
                val intent = shadowOf(activity).nextStartedActivity
                // The component name is resolved to a class, and asSubclass throws if it is not an
                // Activity.
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                // Follows the system's order: the old screen pauses, the new one is created and
                // resumed, then the old one stops. The old screen is destroyed only if it had
                // called finish.
                controller.pause()
                val following = Robolectric.buildActivity(cls, intent).setup()
                if (activity.isFinishing) controller.stop().destroy() else controller.stop()
                controller = following
            }
            error("MainActivity not reached")
        } finally {
            server.stop()
        }
    }

    /** Runs the main looper in step with real time (network replies come on other threads). */
    private fun pump(millis: Long, done: () -> Boolean): Boolean {
        val start = System.currentTimeMillis()
        var last = start
        // The looper advances by the real time that passed since the last step, so posted delays
        // fire in step with network replies. done is checked after every step of about 50 ms.
        while (last - start < millis) {
            Thread.sleep(50)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            if (done()) return true
        }
        return false
    }

    /** The tap a user would give: the open dialog's button, else next_btn or jump_btn (with the
     * first label picked for next_btn), else the screen's first button. */
    private fun tap(activity: Activity) {
        val res = activity.resources
        fun find(name: String): View? = res.getIdentifier(name, "id", activity.packageName)
            .takeIf { it != 0 }?.let { activity.findViewById(it) }
        fun usable(v: View?) = v != null && v.isEnabled && v.isShown
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        // An open dialog takes priority. Its first enabled, visible Button is the target, and when
        // it has none, nothing in the activity is tapped.
        var target = dialog?.window?.decorView?.let { buttons(it) }?.firstOrNull(::usable)
        if (target == null && dialog == null) {
            // When next_btn is not yet usable, clicking the first child of label_view picks a
            // label so that next_btn can become usable just below.
            if (!usable(find("next_btn"))) (find("label_view") as? ViewGroup)?.getChildAt(0)?.performClick()
            target = listOf(find("next_btn"), find("jump_btn")).firstOrNull(::usable)
                ?: buttons(activity.window.decorView).firstOrNull(::usable)
        }
        println("start: tap ${(target as? TextView)?.text ?: target?.let { res.getResourceEntryName(it.id) }}")
        target?.performClick()
    }

    /**
     * Searches depth first in child order, so "first button" means the earliest one in the layout
     * tree.
     */
    private fun buttons(view: View): List<View> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shoot(activity: Activity, n: Int) {
        val view = activity.window.decorView
        // The decor view must already be laid out, because createBitmap rejects a width or height
        // of 0.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(screens, "$n-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: wrote $file")
    }
}
