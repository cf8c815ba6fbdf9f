package com.torrara.archive.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import java.io.File
import java.time.Duration

/**
 * The start command (`mvn -q test -Pstart`): runs the app from SplashActivity against the backend
 * stand-in, starts each activity the app starts, as the system would, until MainActivity, and
 * writes a PNG of each screen reached to <build dir>/screens/<n>-<Activity>.png.
 * A screen that waits for the user gets the tap a user would give: its first label, then its
 * enabled next_btn or jump_btn.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    private val screens = File(System.getProperty("screensDir") ?: "target/screens")

    @Test
    fun start() {
        val server = BackendServer()
        RetrofitConfig.baseUrl = "http://127.0.0.1:${server.start()}/"
        screens.mkdirs()
        try {
            var controller: ActivityController<out Activity> =
                Robolectric.buildActivity(SplashActivity::class.java).setup()
            for (n in 1..10) {
                val activity = controller.get()
                println("start: screen $n ${activity.javaClass.simpleName}")
                if (activity is MainActivity) {
                    pump(5_000) { false }
                    shoot(activity, n)
                    return
                }
                var next = pump(10_000) { shadowOf(activity).peekNextStartedActivity() != null }
                if (!next) {
                    shoot(activity, n)
                    tap(activity)
                    next = pump(10_000) { shadowOf(activity).peekNextStartedActivity() != null }
                    if (!next) error("${activity.javaClass.simpleName} started no activity")
                } else {
                    shoot(activity, n)
                }
                val intent = shadowOf(activity).nextStartedActivity
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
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
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun tap(activity: Activity) {
        val res = activity.resources
        fun find(name: String): View? = res.getIdentifier(name, "id", activity.packageName)
            .takeIf { it != 0 }?.let { activity.findViewById(it) }
        (find("label_view") as? ViewGroup)?.getChildAt(0)?.performClick()
        pump(500) { false }
        listOf("next_btn", "jump_btn").mapNotNull { find(it) }
            .firstOrNull { it.isEnabled && it.isShown }
            ?.let { println("start: tap ${res.getResourceEntryName(it.id)}"); it.performClick() }
    }

    private fun shoot(activity: Activity, n: Int) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(screens, "$n-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: wrote $file")
    }
}
