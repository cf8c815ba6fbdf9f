/*
 * Robolectric tests drive SdkActivity and AppJumpActivity the way the embedded page and the user
 * would. They check what the page emits, which activities start and which toasts show. Each test
 * signs in and configures before launching, either through sdk() or directly. Started intents are
 * read with shadowOf(page).nextStartedActivity, which returns them one at a time in order, so each
 * assertion consumes the launch caused by the step just before it.
 */
package com.torrara.archive

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.ui.activity.AppJumpActivity
import com.torrara.archive.ui.activity.SdkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SdkTest : AppTest() {

    /**
     * Signs in and configures before the activity exists, so the page is created with both already
     * in place.
     */
    private fun sdk(): SdkActivity {
        signIn()
        configure()
        return launch(SdkActivity::class.java)
    }

    /** The events emitted to the page, by name. */
    private val SdkActivity.events get() = sdkFragment!!.emittedEvents.map { it.substringBefore(' ') }

    @Test
    fun tasksReportShowAndCloseNormalRewardsOnlyTheirReward() {
        val page = sdk()
        page.showReward2H5("""{"activityType":"task.sign","triggerPoint":"h5_task","groupId":"g1"}""")
        // A two-second watch still yields both the show and the close event for a task reward; the
        // normal reward below gets nothing for the same early close.
        watchAd(seconds = 2)
        assertEquals(listOf("home.reward.show", "home.reward.close"), page.events)
        // The close event, second in the list, carries a transId in its payload.
        assertTrue(page.sdkFragment!!.emittedEvents[1].contains("transId"))
        page.showReward2H5("""{"activityType":"normal.video","triggerPoint":"h5_normal"}""")
        watchAd(seconds = 2) // closed before the reward: nothing for the page
        page.showReward2H5("""{"activityType":"normal.video","triggerPoint":"h5_normal"}""")
        // Watched to the end, the normal reward emits a single event named after its activityType,
        // added after the two task events.
        watchAd()
        assertEquals(listOf("home.reward.show", "home.reward.close", "normal.video"), page.events)
        // With no active network, even an empty payload ends in the network-error toast.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        page.showReward2H5("{}")
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tasksLaunchAnInstalledAppElseOpenTheLink() {
        val page = sdk()
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "com.game.play"
            applicationInfo = ApplicationInfo().apply { packageName = "com.game.play" }
        })
        // The installed package gets a MAIN/LAUNCHER activity, so a launch intent can be resolved
        // for it.
        val main = ComponentName("com.game.play", "com.game.play.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The payload names "com.game", not the installed "com.game.play", yet the launcher
        // activity of "com.game.play" is expected to start instead of the link opening.
        page.downloadApp("""{"packageName":"com.game","url":"https://dl.example/game.apk","from":"task.download"}""")
        assertEquals(main, shadowOf(page).nextStartedActivity.component)
        // "com.none" is not installed, so the url itself is opened as the intent's data.
        page.browseCount("""{"packageName":"com.none","url":"https://dl.example/none.apk","from":"task.browse"}""")
        assertEquals("https://dl.example/none.apk", shadowOf(page).nextStartedActivity.dataString)
        page.browseDuration("""{"url":"https://dl.example/page","from":"task.time"}""")
        assertEquals("https://dl.example/page", shadowOf(page).nextStartedActivity.dataString)
        // Each task emits one event named after its "from" field, in call order.
        assertEquals(listOf("task.download", "task.browse", "task.time"), page.events)
    }

    @Test
    fun thePageGetsCommonDataToastsAndReportsBehaviour() {
        val page = sdk()
        val data = page.getCommonData()
        assertEquals(SpUtil.getString(app, "TOKEN"), data.getString("satoken"))
        assertEquals("1001", data.getString("adId"))
        assertEquals("1.0.0", data.getString("versionName"))
        page.showToast("""{"message":"签到成功"}""")
        // A payload without "message" shows no toast, so two calls leave a count of one.
        page.showToast("{}")
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast())
        page.reportBehavior("""{"triggerPoint":"h5_sign","behaviorType":"userClick"}""")
        // The backend records reports on its own handler threads, so the test polls until a
        // behavior/add report with this triggerPoint appears.
        waitFor { server.reports("behavior/add").any { it.body.get("triggerPoint").asString == "h5_sign" } }
    }

    @Test
    fun onlyHttpLinksOpenFromTheJumpPageAndTheDrainageDialog() {
        signIn()
        configure()
        val page = launch(AppJumpActivity::class.java, Intent(app, AppJumpActivity::class.java).putExtra("code", 1))
        val img = page.view<ImageView>(R.id.img)
        assertEquals(R.drawable.guanggao_bg, shadowOf(img.drawable).createdFromResId)
        img.click()
        assertEquals(server.baseUrl + "page/download", shadowOf(page).nextStartedActivity.dataString)
        page.showDrainageDialog()
        latestDialog().view<View>(R.id.go).click()
        assertEquals(server.baseUrl + "page/download", shadowOf(page).nextStartedActivity.dataString)
        // An intent: link replaces the download address; from here on, neither the image nor the
        // dialog button may start anything.
        AppDataManager.setSystemInfoData(AppDataManager.getSystemInfoData()!!.copy(threeElementsDownloadUrl = "intent://x#Intent;end"))
        img.click()
        page.showDrainageDialog()
        latestDialog().view<View>(R.id.go).click()
        // The result is null only if neither of the two clicks above started an activity.
        assertNull(shadowOf(page).nextStartedActivity)
        configure()
    }
}
