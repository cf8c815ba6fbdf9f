/*
 * Checks MainActivity's bottom bar and its gender toggle. One test taps every tab and checks that
 * exactly the matching fragment is visible, then that the task button starts SdkActivity. The
 * other toggles the gender twice and checks three things agree each time: the home carousel and
 * full list reload, the stored preference and server user match, and the square's scene list is
 * fetched again.
 */
package com.torrara.archive

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.ui.activity.MainActivity
import com.torrara.archive.ui.activity.SdkActivity
import com.torrara.archive.ui.fragment.IntimacyRankingFragment
import com.torrara.archive.ui.fragment.RankingFragment
import com.torrara.archive.ui.fragment.harem.HaremFragment
import com.torrara.archive.ui.fragment.home.HomeFragment
import com.torrara.archive.ui.fragment.mine.MineFragment
import com.torrara.archive.ui.fragment.square.SquareFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class MainTest : ScreenTest() {

    @Test
    fun theBarShowsOneTabAtATime() {
        newUser()
        val main = launch(MainActivity::class.java)
        // Waits for aiId as ScreenTest.tab does, because the intimacy ranking opens only once it
        // is known.
        waitFor { MainActivity.aiId != null }
        // The order starts at square and ends at home, so every click switches away from the tab
        // shown before.
        val tabs = listOf(R.id.tab_square, R.id.tab_harem, R.id.tab_ranking, R.id.tab_intimacy, R.id.tab_mine, R.id.tab_home)
        val pages = listOf(SquareFragment::class, HaremFragment::class, RankingFragment::class,
            IntimacyRankingFragment::class, MineFragment::class, HomeFragment::class)
        tabs.forEachIndexed { k, id ->
            main.view<View>(id).click()
            settle()
            // Exactly one fragment may be visible after each switch.
            assertEquals(listOf(pages[k]), main.supportFragmentManager.fragments.filter { it.isVisible }.map { it::class })
        }
        main.view<View>(R.id.task).click()
        started(SdkActivity::class.java)
    }

    @Test
    fun theGenderToggleReloadsHomeAndSquare() {
        newUser()
        // Opening the square first means it has loaded, so a reload caused by the gender change
        // can be counted.
        val (main, _) = tab(1)
        main.view<View>(R.id.tab_home).click()
        main.view<View>(R.id.all_btn).click()
        settle()
        val all = main.view<RecyclerView>(R.id.recycler_view)
        val cards = main.view<RecyclerView>(R.id.card_recycler_view)
        fun firstNames() = listOf(all, cards).map { it.item(0).find<View>(R.id.name).text() }
        assertEquals(listOf("顾北辰", "顾北辰"), firstNames())
        // Counts the scene list requests made so far, as the log spans every test.
        val scenes = server.calls.count { it == "content/aiScene/list" }
        main.view<View>(R.id.gender_layout).click()
        waitFor { toast() == "性别修改成功" }
        waitFor { firstNames() == listOf("林晚晴", "林晚晴") }
        // The stored GENDER, the server user's gender and the label all change together.
        assertEquals(listOf(1, 1, "男生"), listOf(SpUtil.getInt(app, "GENDER", 0), user.gender, main.view<View>(R.id.gender_text).text()))
        // Exactly one more scene list request shows the square reloaded once.
        assertEquals(scenes + 1, server.calls.count { it == "content/aiScene/list" })
        main.view<View>(R.id.gender_layout).click() // a stored 1 sends 2, stored as 0
        waitFor { firstNames() == listOf("顾北辰", "顾北辰") }
        // The getInt default is 1, so a missing key cannot pass as 0.
        assertEquals(listOf(0, 0), listOf(SpUtil.getInt(app, "GENDER", 1), user.gender))
    }
}
