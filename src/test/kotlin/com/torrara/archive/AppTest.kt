package com.torrara.archive

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.torrara.archive.backend.BackendServer
import com.torrara.archive.common.DeviceIDManager
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.data.model.remote.user.UserInfoData
import com.torrara.archive.data.repository.SystemRepository
import com.torrara.archive.data.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Runs the app under Robolectric against one backend stand-in for the whole run.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server by lazy { BackendServer().also { it.start() } }
    }

    val app: App get() = App.instance

    @Before
    fun backend() {
        if (System.getenv("TEST_LOG") != null) ShadowLog.stream = System.out
        server.setVip(false)
        RetrofitConfig.baseUrl = server.baseUrl
        App.userInfo = UserInfoData()
    }

    /** Drops the screens' device-id listeners, so the next test's start reaches none of them. */
    @After
    fun releaseListeners() = DeviceIDManager.cleanListener()

    /** Loads the configuration and the unlock rules into AppDataManager, as the launch does (after [signIn]). */
    fun configure() = runBlocking {
        SystemRepository().loadAllConfiguration()
        SystemRepository().unlockConfigGetAll()
    }

    /** Logs in as this device, as the launch does, and loads the user. */
    fun signIn(): String = runBlocking {
        UserRepository().login("0")
        UserRepository().findUserInfo()
        SpUtil.getString(app, "TOKEN")!!
    }

    /** Runs the main looper in step with real time until [done], for replies from other threads. */
    fun waitFor(millis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets requests in flight finish. */
    fun settle(millis: Long = 600) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { settle() }

    /** The next activity [activity] starts. */
    fun next(activity: Activity): Intent {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Watches the stand-in's reward ad for [seconds] (to its reward by default), then closes it. */
    fun watchAd(seconds: Long = 6) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val ad = ShadowDialog.getLatestDialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        ad.dismiss()
        settle()
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    fun <T : View> Dialog.view(id: Int): T = findViewById<T>(id)!!

    fun View.click() = assertTrue(performClick())

    fun View.text(): String = (this as TextView).text.toString()
}
