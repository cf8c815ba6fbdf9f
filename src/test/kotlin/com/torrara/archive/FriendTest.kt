/*
 * Checks that FriendActivity's moments lock needs the two ads set by the unlock rules and that an
 * ad closed before its reward does not count. The unlock must still hold in a new screen, and a
 * member sees no lock at all.
 */
package com.torrara.archive

import android.view.View
import com.torrara.archive.ui.activity.role.FriendActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class FriendTest : AppTest() {

    @Test
    fun momentsStayLockedUntilTheConfiguredAdsAreWatched() {
        signIn()
        configure()
        val page = launch(FriendActivity::class.java)
        val lock = page.view<View>(R.id.look_ads)
        val progress = page.view<View>(R.id.tv_video_unlock)
        lock.click()
        watchAd(seconds = 2) // closed before the reward: not counted
        assertEquals("视频解锁(0/2)", progress.text())
        lock.click()
        watchAd()
        assertEquals("视频解锁(1/2)", progress.text())
        assertEquals(View.VISIBLE, lock.visibility)
        lock.click()
        watchAd()
        assertEquals(View.GONE, lock.visibility)
        // A freshly launched screen reads the unlock back, so the lock stays gone.
        assertEquals(View.GONE, launch(FriendActivity::class.java).view<View>(R.id.look_ads).visibility)
    }

    @Test
    fun membersSeeTheMomentsWithoutAds() {
        server.setVip(true)
        signIn()
        assertEquals(View.GONE, launch(FriendActivity::class.java).view<View>(R.id.look_ads).visibility)
    }
}
