/*
 * Checks AppDataManager's ad rules against a SystemInfoData set before each test. The normal
 * config has page interstitials on "home" and position switches for "chat" ("1") and "rank" ("0").
 * It has feed and global interstitials on, banner off, and a one-day cycle of two rounds. The
 * member config turns banner on and feed, reward and page interstitials off. The tests drive
 * front-ad cycles through SpUtil keys and compare the switches for both user types. They also
 * confirm that ad and unlock data are read back from storage after the in-memory copies are
 * cleared.
 */
package com.torrara.archive

import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.model.remote.ad.AdData
import com.torrara.archive.data.model.remote.system.InterstitialPositionConfig
import com.torrara.archive.data.model.remote.system.PageInterstitialPages
import com.torrara.archive.data.model.remote.system.SystemInfoData
import com.torrara.archive.data.model.remote.system.UnlockConfigGetAllData
import com.torrara.archive.data.model.remote.system.UserAdConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class AdRulesTest : AppTest() {

    @Before
    fun rules() = AppDataManager.setSystemInfoData(SystemInfoData(
        userAdConfigNormal = UserAdConfig(listOf(PageInterstitialPages("home")),
            listOf(InterstitialPositionConfig("chat", "1"), InterstitialPositionConfig("rank", "0")),
            pageInterstitialAdEnabled = true, bannerAdEnabled = false, feedAdEnabled = true,
            globalInterstitialAdEnabled = true, cycleDays = 1, cycleRounds = 2),
        userAdConfigMember = UserAdConfig(bannerAdEnabled = true, feedAdEnabled = false, rewardAdEnabled = false,
            pageInterstitialAdEnabled = false)))

    /**
     * Runs after each test: it signs in and loads the server's configuration and unlock rules,
     * replacing the rules set before the test.
     */
    @After
    fun seed() {
        signIn()
        configure()
    }

    @Test
    fun frontAdsComeInCyclesCappedByTheRounds() {
        assertTrue(AppDataManager.isShowFrontAd(false)) // opens a cycle
        // With cycleRounds = 2, a look count of 1 is still under the cap. A count of 2 reaches it,
        // so the next call returns false.
        SpUtil.putInt(app, "KEY_USER_LOOK_COUNT", 1)
        assertTrue(AppDataManager.isShowFrontAd(false))
        SpUtil.putInt(app, "KEY_USER_LOOK_COUNT", 2)
        assertFalse(AppDataManager.isShowFrontAd(false))
        // Setting the open time 86,400,000 ms (one day) back ends the one-day cycle. The next call
        // opens a new cycle and resets the look count to 0, as the following assert shows.
        SpUtil.putLong(app, "KEY_USER_OPEN_TIME", System.currentTimeMillis() - 86_400_000L)
        assertTrue(AppDataManager.isShowFrontAd(false)) // a new cycle
        assertEquals(0, SpUtil.getInt(app, "KEY_USER_LOOK_COUNT", -1))
        assertFalse(AppDataManager.isShowFrontAd(true)) // members have no cycle
    }

    @Test
    fun adSwitchesFollowTheMemberOrNormalRules() {
        assertTrue(AppDataManager.shouldShowIntersAd("home", false))
        assertFalse(AppDataManager.shouldShowIntersAd("home", true))
        assertTrue(AppDataManager.shouldShowSpecialIntersAd("chat", false))
        assertFalse(AppDataManager.shouldShowSpecialIntersAd("rank", false))
        AppDataManager.run {
            // Each expected value is the opposite of the matching switch for that user type. For
            // example, bannerAdEnabled = false for normal users gives isShowBanner(false) == true,
            // and member rewardAdEnabled = false gives isShowReward(true) == true.
            assertEquals(listOf(true, false, false, false), listOf(isShowBanner(false), isShowNative(false), isShowReward(false), isShowGlobalInters(false)))
            assertEquals(listOf(false, true, true, true), listOf(isShowBanner(true), isShowNative(true), isShowReward(true), isShowGlobalInters(true)))
        }
        assertTrue(AppDataManager.globalIntersEnable() && AppDataManager.pageIntersEnable())
    }

    @Test
    fun cachedConfigOutlivesTheMemoryCopy() {
        AppDataManager.setAdData(AdData(numberOfAds = 5))
        AppDataManager.setUnlockConfigData(listOf(UnlockConfigGetAllData("MOMENTS", 4)))
        AppDataManager.clear()
        // Nulling the private static field by reflection drops the unlock rules' memory copy as
        // well. Both reads below must therefore come from the values saved in storage.
        AppDataManager::class.java.getDeclaredField("_unlockConfigGetAllDatas").apply { isAccessible = true }.set(null, null)
        assertEquals(5, AppDataManager.getAdData()!!.numberOfAds)
        assertEquals(4, AppDataManager.getUnlockConfigByCode("MOMENTS")!!.adCount)
    }
}
