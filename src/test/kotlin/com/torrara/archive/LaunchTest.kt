package com.torrara.archive

import com.torrara.archive.ui.activity.SplashActivity
import com.torrara.archive.ui.activity.SplashAdsActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class LaunchTest : AppTest() {

    @Test
    fun firstLaunchLogsInAndOpensTheFrontAds() {
        val splash = launch(SplashActivity::class.java)
        assertEquals(SplashAdsActivity::class.java.name, next(splash).component!!.className)
    }
}
