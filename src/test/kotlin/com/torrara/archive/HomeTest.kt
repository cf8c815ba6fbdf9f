/*
 * Drives MainActivity's home page against the backend test server. It checks that the featured
 * carousel and the full role list open the right pages, unlock chats with reward ads, and add
 * roles to the harem. Each test starts as a new user, clicks views, and calls ad() wherever a
 * locked action needs a reward ad. It then checks the started intent's extras or the user's
 * records on the server. Unlock records are strings whose text before the first space names the
 * kind of unlock and, for roles, the role id.
 */
package com.torrara.archive

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.ui.activity.MainActivity
import com.torrara.archive.ui.activity.chat.GroupPhotoActivity
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.activity.role.RoleCenterActivity
import com.torrara.archive.ui.dialog.DrainageDialog
import com.torrara.archive.ui.dialog.TipDialog2
import com.torrara.archive.ui.fragment.harem.HaremFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : ScreenTest() {

    /**
     * Switches the home page to its full role list and answers that list. settle() lets the switch
     * finish before the RecyclerView is looked up.
     */
    private fun MainActivity.all(): RecyclerView {
        view<View>(R.id.all_btn).click()
        settle()
        return view(R.id.recycler_view)
    }

    /**
     * True only when the fragment tagged "2" is a HaremFragment and is visible. Tag "2" is the
     * harem tab's position in ScreenTest.tab's list.
     */
    private fun MainActivity.haremShown() = supportFragmentManager.findFragmentByTag("2").let { it is HaremFragment && it.isVisible }

    private fun roleCentre(tab: Int) = started(RoleCenterActivity::class.java).run {
        // The int extra defaults to 0, so with tab 0 a missing extra would also pass.
        assertEquals(listOf("5", tab), listOf(getStringExtra("aiAdConfigId"), getIntExtra("extra_tab_position", 0)))
    }

    /**
     * The first click needs an ad. The second click must open the chat straight away, with no new
     * unlock record.
     */
    @Test
    fun aFeaturedChatIsUnlockedByOneAdThenOpensAtOnce() {
        newUser()
        val main = launch(MainActivity::class.java)
        assertEquals("顾北辰", main.view<RecyclerView>(R.id.card_recycler_view).item(0).find<View>(R.id.name).text())
        main.view<View>(R.id.button).click()
        ad()
        assertEquals("5", started(MainChatActivity::class.java).getStringExtra("aiAdConfigId"))
        // No ad() here: the unlock from the first click must still hold.
        main.view<View>(R.id.button).click()
        started(MainChatActivity::class.java)
        // A single record proves the second open did not unlock the role again.
        assertEquals(1, user.unlockRecords.size)
        assertTrue(user.unlockRecords[0].startsWith("ROLE:5 "))
    }

    @Test
    fun theCardButtonsOpenTheirPages() {
        newUser()
        val main = launch(MainActivity::class.java)
        val cards = main.view<RecyclerView>(R.id.card_recycler_view)
        cards.item(0).find<View>(R.id.album).click()
        // The album button opens the role centre on tab 2 and the friend button on tab 3.
        roleCentre(2)
        cards.item(0).find<View>(R.id.friend).click()
        roleCentre(3)
        cards.item(0).find<View>(R.id.camera).click()
        started(GroupPhotoActivity::class.java)
        cards.item(2).click() // the card after the roles
        assertTrue(latestDialog() is DrainageDialog)
        // The card's harem button switches MainActivity to its harem tab instead of starting a
        // page.
        cards.item(0).find<View>(R.id.harem).click()
        settle()
        assertTrue(main.haremShown())
    }

    /**
     * After the carousel is scrolled to its non-role card, a gender change must reset it. The main
     * button then chats with role "1" instead of showing a DrainageDialog.
     */
    @Test
    fun aGenderChangeTakesTheCarouselBackToItsFirstRole() {
        newUser()
        val main = launch(MainActivity::class.java)
        val cards = main.view<RecyclerView>(R.id.card_recycler_view)
        // Only waits until the carousel is filled and laid out, so the scroll has a target.
        cards.item(0)
        cards.smoothScrollToPosition(2) // the card after the roles
        // smoothScrollToPosition animates, and 2000 ms gives it time to come to rest.
        settle(2000)
        main.view<View>(R.id.button).click()
        assertTrue(latestDialog() is DrainageDialog)
        // Dismissed so that later dialog lookups do not find it still showing.
        latestDialog().dismiss()
        main.view<View>(R.id.gender_layout).click()
        waitFor { toast() == "性别修改成功" }
        settle()
        main.view<View>(R.id.button).click()
        ad()
        assertEquals("1", started(MainChatActivity::class.java).getStringExtra("aiAdConfigId"))
    }

    /**
     * Row 1 of the full list is role "6" and row 0 is role "5". Joining the harem goes through a
     * TipDialog2 and then an ad.
     */
    @Test
    fun allRolesChatOpenAndJoinTheHarem() {
        newUser()
        val main = launch(MainActivity::class.java)
        val all = main.all()
        all.item(1).click()
        ad()
        assertEquals("6", started(MainChatActivity::class.java).getStringExtra("aiAdConfigId"))
        all.item(0).find<View>(R.id.avatar).click()
        roleCentre(0)
        all.item(0).find<View>(R.id.friend).click()
        roleCentre(3)
        all.item(0).find<View>(R.id.add_harem).click()
        shown<TipDialog2>().view<View>(R.id.look_ads).click()
        ad()
        waitFor { toast() == "加入后宫成功" }
        // After joining, MainActivity switches to the harem tab.
        assertEquals(listOf(5), user.harem)
        assertTrue(main.haremShown())
        // Back to home so the full list is on screen again. The second add answers with a toast at
        // once, with no dialog or ad.
        main.view<View>(R.id.tab_home).click()
        all.item(0).find<View>(R.id.add_harem).click()
        assertEquals("已在后宫中", toast())
    }

    /**
     * Six roles already fill the harem, so joining first asks to expand it. The expand dialog
     * needs two ads, shown as a counter in its button, and the slots go from 6 to 12 only after
     * both.
     */
    @Test
    fun aFullHaremIsExpandedByTheConfiguredAdsBeforeJoining() {
        newUser().harem += listOf(1, 2, 3, 4, 6, 7)
        val all = launch(MainActivity::class.java).all()
        all.item(0).find<View>(R.id.add_harem).click()
        val expand = shown<TipDialog2>()
        val button = expand.view<View>(R.id.look_ads)
        assertEquals("看广告（0/2）", button.text())
        button.click()
        ad()
        assertEquals("看广告（1/2）", button.text())
        // One ad of two leaves the slot count as it was.
        assertEquals(6, user.haremSlots)
        button.click()
        ad()
        waitFor { toast() == "宫殿增加成功" }
        assertEquals(12, user.haremSlots)
        val join = shown<TipDialog2>()
        // Joining shows a new TipDialog2 rather than reusing the expand dialog.
        assertTrue(join !== expand)
        join.view<View>(R.id.look_ads).click()
        ad()
        waitFor { 5 in user.harem }
        // The records hold the expansion first and then the join for role 5.
        assertEquals(listOf("HAREM_EXPAND", "HAREM_JOIN:5"), user.unlockRecords.map { it.substringBefore(' ') })
    }
}
