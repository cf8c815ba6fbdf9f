/*
 * Runs SplashActivity against the backend test server and checks where each kind of launch leads.
 * A first launch logs in and moves to SplashAdsActivity. A later launch with a stored token
 * validates it and moves to GuidanceActivity1. An expired token brings a new login for the same
 * user. An offline launch stays put with a toast, and an unreachable server falls through on the
 * seven-second timer. server.calls keeps growing across tests, so tests note its size first and
 * only inspect the calls made after. One test checks DeviceIDManager's listeners apart from the
 * launch.
 */
package com.torrara.archive

import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import com.torrara.archive.common.DeviceIDManager
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.ui.activity.GuidanceActivity1
import com.torrara.archive.ui.activity.SplashActivity
import com.torrara.archive.ui.activity.SplashAdsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Collections

class LaunchTest : AppTest() {

    /** Lets the launch reach its splash ad over the network, then sees the ad out. */
    private fun launchPastTheSplashAd() = launch(SplashActivity::class.java).also {
        // The ad container gaining a child shows that the splash ad has loaded. Advancing the main
        // looper by six seconds then runs the main-thread work due in that time without real
        // waiting.
        waitFor { it.view<ViewGroup>(R.id.open_ads).childCount > 0 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
    }

    @Test
    fun firstLaunchLogsInAndOpensTheFrontAds() {
        // Calls from earlier tests are skipped by dropping this many entries.
        val before = server.calls.size
        val splash = launchPastTheSplashAd()
        assertEquals(SplashAdsActivity::class.java.name, next(splash).component!!.className)
        assertEquals("official", App.channel)
        assertTrue(server.calls.drop(before).containsAll(listOf("system/loadAllConfiguration", "user/login",
            "system/openApp", "system/unlockConfig/getAll", "system/aiIntimacy", "user/findUserInfo", "behavior/add")))
    }

    @Test
    fun secondLaunchChecksTheTokenAndSkipsFrontAdsSpentThisCycle() {
        signIn()
        // An open time of now and a look count of 3 mark this cycle's front ads as spent, which
        // sends the launch to GuidanceActivity1 instead.
        SpUtil.putLong(app, "KEY_USER_OPEN_TIME", System.currentTimeMillis())
        SpUtil.putInt(app, "KEY_USER_LOOK_COUNT", 3)
        val before = server.calls.size
        val splash = launchPastTheSplashAd()
        assertEquals(GuidanceActivity1::class.java.name, next(splash).component!!.className)
        val calls = server.calls.drop(before)
        assertTrue("user/loginValid" in calls)
        // The token is validated, so no new login is made.
        assertFalse("user/login" in calls)
    }

    @Test
    fun anExpiredTokenIsClearedAndTheDeviceLogsInAgain() {
        val old = signIn()
        server.expireToken(old)
        launch(SplashActivity::class.java)
        // Waits until the stored token is non-empty and differs from the expired one.
        waitFor { SpUtil.getString(app, "TOKEN").let { !it.isNullOrEmpty() && it != old } }
        // The new token belongs to the same account as the old one.
        assertEquals(server.userOf(old)!!.id, server.userOf(SpUtil.getString(app, "TOKEN"))!!.id)
    }

    @Test
    fun aListenerWaitingForTheDeviceIdsGetsEachOnce() {
        val got = Collections.synchronizedList(mutableListOf<String>())
        // Clearing both the cached and the in-memory oaid makes the listener wait for a fresh
        // collection.
        SpUtil.putString(app, "KEY_CACHED_OAID", "")
        DeviceIDManager.oaid = null
        DeviceIDManager.getOaidAsync(object : DeviceIDManager.OaidListener {
            override fun onSuccess(oaid: String) { got += "oaid" }
            override fun onError(errorMsg: String) { got += errorMsg }
        })
        DeviceIDManager.startCollectDeviceId()
        DeviceIDManager.umid = null
        DeviceIDManager.getUmidAsync(object : DeviceIDManager.UmidListener {
            override fun onSuccess(umid: String) { got += "umid" }
            override fun onError(errorMsg: String) { got += errorMsg }
        })
        DeviceIDManager.initUMConfigure()
        Thread.sleep(5500) // past the umid lookup's time limit
        // Each listener is called exactly once, in order, and neither onError fires.
        assertEquals(listOf("oaid", "umid"), got.toList())
    }

    @Test
    fun offlineTheLaunchStaysWithAToast() {
        // No active network is what makes the launch see itself as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = launchPastTheSplashAd()
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast())
        // Nothing is started, so the launch stays on the splash screen.
        assertNull(shadowOf(splash).peekNextStartedActivity())
    }

    @Test
    fun withoutAnswersTheSevenSecondTimerMovesOn() {
        signIn()
        configure()
        // Nothing listens on port 1 of localhost, so no request gets an answer.
        RetrofitConfig.baseUrl = "http://127.0.0.1:1/"
        val splash = launch(SplashActivity::class.java)
        // Nothing is started before the timer runs out.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        val intent = next(splash)
        assertEquals(SplashAdsActivity::class.java.name, intent.component!!.className)
        // The extra defaults to true, so the check fails unless the launch sets it to false.
        assertFalse(intent.getBooleanExtra("initAllConfigSuccess", true))
    }
}
