/*
 * Drives the splash ads page through its rewarded-ad gate and checks the on-screen counter, the
 * switch to MainActivity and the exposure reports the backend receives; the second test launches
 * the page with no session.
 */
package com.torrara.archive

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.ui.activity.MainActivity
import com.torrara.archive.ui.activity.SplashAdsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SplashAdsTest : AppTest() {

    /** The text view reading [word], alone or before a space. */
    private fun View.find(word: String): TextView? = when {
        // The appended spaces match the whole text or only its leading word: "已看广告 0/3" matches
        // "已看广告" but not "看广告".
        this is TextView && "$text ".startsWith("$word ") -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(word) }
        else -> null
    }

    @Test
    fun eachRewardedAdCountsAndTheLastOpensMain() {
        signIn()
        configure()
        SpUtil.putInt(app, "GUIDANCE", 1)
        // Earlier exposure reports are counted first, so only this test's reports are checked
        // below.
        val shown = server.reports("content/aiAdExposureDetail/add").size
        val page = launch(SplashAdsActivity::class.java,
            Intent(app, SplashAdsActivity::class.java).putExtra("initAllConfigSuccess", true))
        val view = page.splashFragment!!.requireView()
        view.find("看广告")!!.click()
        watchAd(seconds = 2) // closed before the reward: not counted
        assertEquals("已看广告 0/3", view.find("已看广告")!!.text())
        repeat(3) { view.find("看广告")!!.click(); watchAd() }
        assertEquals(MainActivity::class.java.name, next(page).component!!.className)
        assertEquals(1, SpUtil.getInt(app, "KEY_USER_LOOK_COUNT", 0))
        // Four exposures are expected, because the ad closed early is reported too, even though
        // the page does not count it.
        waitFor { server.reports("content/aiAdExposureDetail/add").size == shown + 4 }
        assertTrue(server.reports("content/aiAdExposureDetail/add").drop(shown).all { it.body.get("adTrigger").asString == "ai_first_rewarded" })
    }

    @Test
    fun withoutConfigThePageLoadsItBeforeShowingTheAds() {
        val page = launch(SplashAdsActivity::class.java)
        waitFor { page.splashFragment?.view != null }
        waitFor { SpUtil.getString(app, "TOKEN") != null }
    }
}
