/*
 * Covers the harem tab and SleepActivity through ScreenTest helpers. A new user's palace has one
 * page. Two ads expand it to two pages with indicator dots, and one more ad adds a role from
 * AddRoleToHaremDialog to the first slot. In SleepActivity, a role's bedtime text is unlocked by
 * an ad and read aloud through MediaPlayer. A second tap stops playback without another
 * text-to-speech request.
 */
package com.torrara.archive

import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torrara.archive.ui.activity.role.SleepActivity
import com.torrara.archive.ui.dialog.TipDialog2
import com.torrara.archive.ui.dialog.harem.AddRoleToHaremDialog
import com.torrara.archive.ui.dialog.harem.SleepDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class HaremTest : ScreenTest() {

    @Test
    fun thePalaceExpandsToTwoPagesAndARoleJoins() {
        newUser()
        val (_, harem) = tab(2)
        val pager = harem.find<ViewPager2>(R.id.view_pager)
        val dots = harem.find<ViewGroup>(R.id.indicator_layout)
        // A new user starts with one palace page, and a single page shows no indicator dots.
        waitFor { pager.adapter!!.itemCount == 1 }
        assertEquals(0, dots.childCount)
        harem.find<View>(R.id.add_palace).click()
        val expand = shown<TipDialog2>()
        // Expanding the palace takes two ads watched from the same dialog.
        repeat(2) {
            expand.view<View>(R.id.look_ads).click()
            ad()
        }
        waitFor { toast() == "宫殿扩建成功" }
        assertEquals(listOf(2, 2), listOf(pager.adapter!!.itemCount, dots.childCount))
        pager.setCurrentItem(1, false)
        // On page 1, the second dot uses the selected drawable and the first uses the normal one.
        assertEquals(listOf(R.drawable.shape_indicator_normal, R.drawable.shape_indicator_selected),
            (0..1).map { shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId })
        pager.setCurrentItem(0, false)
        harem.find<View>(R.id.add_role).click()
        val roles = shown<AddRoleToHaremDialog>()
        roles.view<RecyclerView>(R.id.recycler_view).item(0).click()
        shown<TipDialog2>().view<View>(R.id.look_ads).click()
        ad()
        waitFor { toast() == "加入后宫成功" }
        // The first row of the add dialog is role 5. It is stored on the user and fills the first
        // slot, leaving the second slot empty.
        assertEquals(listOf(5), user.harem)
        assertFalse(roles.isShowing)
        val page = (pager.getChildAt(0) as RecyclerView)
        fun slot(k: Int) = page.item(0).find<ViewGroup>(R.id.grid).getChildAt(k).find<View>(R.id.name).text()
        waitFor { slot(0) == "顾北辰" }
        assertEquals("空位", slot(1))
        harem.find<View>(R.id.sleep).click()
        started(SleepActivity::class.java)
    }

    @Test
    fun sleepTextUnlocksByAnAdAndIsReadAloudUntilTappedAgain() {
        // Role 2 is put in the harem directly on the server, so SleepActivity lists it.
        newUser().harem += 2
        val players = mutableListOf<MediaPlayer>()
        // Every MediaPlayer created reports a 60-second length and is recorded, so the test can
        // see playback start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val page = launch(SleepActivity::class.java)
        val item = page.view<RecyclerView>(R.id.recycler_view).item(0)
        assertEquals("苏小雨", item.find<View>(R.id.name).text())
        item.click()
        shown<TipDialog2>().view<View>(R.id.look_ads).click()
        ad()
        val text = shown<SleepDialog>()
        assertEquals("今天辛苦啦，把烦恼都交给我，盖好被子，做个甜甜的梦。", text.view<View>(R.id.content).text())
        text.view<View>(R.id.play).click()
        waitFor { players.size == 1 && players[0].isPlaying }
        text.view<View>(R.id.play).click() // stops, asking nothing
        settle()
        // Two taps make one text-to-speech call, because the second tap stops playback instead of
        // requesting audio again.
        assertEquals(1, server.calls.count { it == "ai/chat/tts" })
        // single() also checks that exactly one unlock was recorded, and that it is for role 2.
        assertTrue(user.unlockRecords.single().startsWith("SLEEP:2 "))
    }
}
