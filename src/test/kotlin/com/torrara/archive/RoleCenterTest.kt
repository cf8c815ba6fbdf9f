package com.torrara.archive

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.ui.activity.RankingActivity
import com.torrara.archive.ui.activity.VipActivity
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.activity.role.ChangeNameActivity
import com.torrara.archive.ui.activity.role.FriendActivity
import com.torrara.archive.ui.activity.role.ImageActivity
import com.torrara.archive.ui.activity.role.RoleCenterActivity
import com.torrara.archive.ui.dialog.FeedbackDialog
import com.torrara.archive.ui.dialog.RoleMoreDialog
import com.torrara.archive.ui.dialog.TipDialog2
import com.torrara.archive.ui.dialog.chat.IntimacyExplanationDialog
import com.torrara.archive.ui.fragment.role.FriendFragment
import com.torrara.archive.ui.fragment.role.InfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class RoleCenterTest : ScreenTest() {

    /**
     * Opens the role centre for role "1" on the given tab; 0 is the info tab.
     */
    private fun centre(tab: Int = 0) = launch(RoleCenterActivity::class.java,
        Intent(app, RoleCenterActivity::class.java).putExtra("aiAdConfigId", "1").putExtra("extra_tab_position", tab))

    /**
     * Answers the current and next stage labels.
     */
    private fun RoleCenterActivity.stages() = listOf(R.id.current_intimacy, R.id.next_intimacy).map { view<View>(it).text() }

    @Test
    fun theCentreShowsTheStageAndStartsAChatAfterAnAd() {
        // Intimacy 60 falls in the stage whose labels are checked below, on a bar with a maximum
        // of 100.
        newUser().intimacy[1] = 60
        val page = centre()
        waitFor { page.view<View>(R.id.name).text() == "林晚晴" }
        assertEquals(listOf("LV.熟悉", "LV.好友"), page.stages())
        assertEquals(100, page.view<ProgressBar>(R.id.intimacy_progress_bar).max)
        waitFor { page.view<View>(R.id.introduction).text() == "温柔的插画师，喜欢在雨天画画。" }
        page.view<View>(R.id.ranking).click()
        assertEquals("1", started(RankingActivity::class.java).getStringExtra("aiAdConfigId"))
        page.view<View>(R.id.change_name).click()
        // The change-name page receives the role's name rather than its id.
        assertEquals("林晚晴", started(ChangeNameActivity::class.java).getStringExtra("aiAdConfigName"))
        // Starting a chat from the centre needs an ad first.
        page.view<View>(R.id.start_chat).click()
        ad()
        assertEquals("1", started(MainChatActivity::class.java).getStringExtra("aiAdConfigId"))
        page.view<View>(R.id.add_harem).click()
        shown<TipDialog2>().view<View>(R.id.look_ads).click()
        ad()
        waitFor { toast() == "加入后宫成功" }
        assertEquals(listOf(1), user.harem)
        // A second add answers with a toast at once, with no dialog.
        page.view<View>(R.id.add_harem).click()
        assertEquals("已在后宫中", toast())
    }

    /**
     * Asking for the locked friend tab shows the info tab with an unlock dialog. The lock is
     * lifted only after both configured ads.
     */
    @Test
    fun lockedMomentsOpenOnTheInfoTabUntilTheConfiguredAdsAreWatched() {
        newUser()
        val page = centre(3)
        val unlock = shown<TipDialog2>()
        assertEquals(View.VISIBLE, page.view<View>(R.id.indicator_tab_info).visibility)
        unlock.view<View>(R.id.look_ads).click()
        ad()
        // One ad of two leaves the lock in place.
        assertEquals(View.VISIBLE, page.view<View>(R.id.iv_tab_friend_lock).visibility)
        unlock.view<View>(R.id.look_ads).click()
        ad()
        waitFor { page.view<View>(R.id.iv_tab_friend_lock).visibility == View.GONE }
        page.view<View>(R.id.tab_friend).click()
        settle()
        // Tag "3" is the friend tab's fragment.
        assertTrue(page.supportFragmentManager.findFragmentByTag("3") is FriendFragment)
        page.view<View>(R.id.moments).click()
        started(FriendActivity::class.java)
    }

    /**
     * From 60, the explanation dialog's ad brings intimacy to 80. The tab's own ad then lifts it
     * into the next stage, so both labels move up one.
     */
    @Test
    fun intimacyRisesByAdsFromTheExplanationAndTheTab() {
        newUser().intimacy[1] = 60
        val page = centre(1)
        waitFor { page.stages()[0] == "LV.熟悉" }
        page.view<View>(R.id.intimacy_explanation).click()
        shown<IntimacyExplanationDialog>().view<View>(R.id.look_ads).click()
        ad()
        waitFor { user.intimacy[1] == 80 }
        page.view<View>(R.id.look_ads).click() // the intimacy tab's own ad
        ad()
        waitFor { page.stages() == listOf("LV.好友", "LV.知己") }
        page.view<View>(R.id.intimacy_explanation).click()
        shown<IntimacyExplanationDialog>().view<View>(R.id.open_vip).click()
        started(VipActivity::class.java)
    }

    @Test
    fun aRecreatedCentreShowsOnlyItsTab() {
        newUser()
        // No tab extra, so the centre opens on its default info tab.
        val centre = Robolectric.buildActivity(RoleCenterActivity::class.java,
            Intent(app, RoleCenterActivity::class.java).putExtra("aiAdConfigId", "1")).setup()
        // The album tab is chosen before the recreation to show it is not kept.
        centre.get().view<View>(R.id.tab_album).click()
        settle()
        centre.recreate()
        settle()
        // After recreation only InfoFragment is visible; the album fragment is not restored as
        // shown.
        assertEquals(listOf(InfoFragment::class.java), centre.get().supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass })
    }

    @Test
    fun albumPicturesUnlockByAnAdAndOpenFullScreen() {
        newUser()
        val album = centre(2).view<RecyclerView>(R.id.recycler_view)
        // Waiting for row 2's lock means the album has loaded with its lock states.
        waitFor { album.item(2).find<View>(R.id.lock).visibility == View.VISIBLE }
        // Row 0 is free and opens full screen at once.
        album.item(0).click()
        assertTrue(started(ImageActivity::class.java).getStringExtra("url")!!.endsWith("img/album_1_1.png"))
        // Row 1 is locked and opens only after an ad.
        album.item(1).click()
        ad()
        waitFor { album.item(1).find<View>(R.id.lock).visibility == View.GONE }
        // The ad unlocks row 1 only; row 2 stays locked.
        assertEquals(View.VISIBLE, album.item(2).find<View>(R.id.lock).visibility)
        album.item(1).click()
        assertTrue(started(ImageActivity::class.java).getStringExtra("url")!!.endsWith("img/album_1_2.png"))
    }

    @Test
    fun moreSharesReportsAndTakesFeedback() {
        newUser()
        val page = centre()
        // The share text is built from the role details, so they must be loaded before the menu is
        // used.
        waitFor { page.aiDetailsData != null }
        fun more(id: Int) {
            page.view<View>(R.id.more).click()
            shown<RoleMoreDialog>().view<View>(id).click()
        }
        more(R.id.share)
        // The chooser wraps the share intent, whose text is read from EXTRA_INTENT.
        val text = started { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("来和我一起跟林晚晴聊天吧！\n温柔的插画师，喜欢在雨天画画。\n——来自「AI聊天」", text)
        more(R.id.report)
        // Report opens the customer service URL from resources.
        assertEquals(app.getString(R.string.customer_service_url), started { it.action == Intent.ACTION_VIEW }.dataString)
        more(R.id.feedback)
        shown<FeedbackDialog>().run {
            view<EditText>(R.id.people).setText("侦探")
            view<View>(R.id.sure).click()
        }
        waitFor { toast() == "反馈成功" }
        // Only the people field is filled; the other two stay empty strings.
        assertEquals("""{"people":"侦探","scene":"","halloffame":""}""", server.reports("user/feedback/submit").last().body.toString())
    }
}
