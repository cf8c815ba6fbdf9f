/*
 * Tests the ranking and intimacy-ranking screens against the backend test server. It covers
 * unlocking a locked role's chat by ad, paging the ranking list until a feedback dialog appears,
 * and raising intimacy by ads. It also covers how a new nickname and a switched role show up in
 * the rank. Tests that change shared server data, such as seeded roles and other users' intimacy,
 * undo or clear it so later tests see the usual ranks.
 */
package com.torrara.archive

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.torrara.archive.backend.BackendServer
import com.torrara.archive.ui.activity.ChatActivity
import com.torrara.archive.ui.activity.MainActivity
import com.torrara.archive.ui.activity.RankingActivity
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.dialog.FeedbackDialog
import com.torrara.archive.ui.dialog.chat.AgainUnlockDialog
import com.torrara.archive.ui.dialog.chat.ChangeAppellationDialog
import com.torrara.archive.ui.dialog.rank.RankSelectAIDialog
import com.torrara.archive.ui.fragment.IntimacyRankingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class RankingTest : ScreenTest() {

    @Test
    fun aLockedRoleChatsAfterAnAdThenOpensAtOnce() {
        newUser()
        // Tab 3 is the ranking tab.
        val list = tab(3).second.find<RecyclerView>(R.id.recycler_view)
        list.item(0).click()
        ad()
        val id = started(ChatActivity::class.java).getStringExtra("aiAdConfigId")
        // The user's unlocked set holds only this role.
        assertEquals(listOf("ROLE:$id"), user.unlocked.toList())
        list.item(0).click()
        // Once unlocked, the same row opens MainChatActivity rather than ChatActivity.
        assertEquals(id, started(MainChatActivity::class.java).getStringExtra("aiAdConfigId"))
    }

    @Test
    fun loadMoreAppendsPagesAndTheFourthAsksForFeedback() {
        newUser()
        val extra = (1..8).map { BackendServer.Role(900 + it, "新角色$it") } // 12 roles of gender 0
        server.seed.roles += extra
        // The seed is shared by every test, so the extra roles are removed in finally even when an
        // assertion fails.
        try {
            val ranking = tab(3).second
            val list = ranking.find<RecyclerView>(R.id.recycler_view)
            val layout = ranking.find<SmartRefreshLayout>(R.id.refresh_layout)
            fun loadMore() {
                // autoLoadMore answers false unless it can start, so the helper waits for the idle
                // state before it, and again after for the page to arrive.
                waitFor { layout.state == RefreshState.None }
                assertTrue(layout.autoLoadMore())
                waitFor { layout.state == RefreshState.None }
            }
            // The first page holds 10 rows.
            waitFor { list.adapter!!.itemCount == 10 }
            loadMore()
            // The first load-more brings the last two roles, so index 11 is the eighth added role.
            assertEquals("新角色8", list.item(11).find<View>(R.id.name).text())
            // Two more load-mores still show no feedback dialog; only the fourth does.
            repeat(2) { loadMore() }
            assertFalse(ShadowDialog.getLatestDialog() is FeedbackDialog)
            loadMore()
            shown<FeedbackDialog>().run {
                view<EditText>(R.id.scene).setText("古堡")
                view<View>(R.id.sure).click()
            }
            waitFor { toast() == "反馈成功" }
            // The submitted body carries only the scene field; the other two fields are empty
            // strings.
            assertEquals("""{"people":"","scene":"古堡","halloffame":""}""", server.reports("user/feedback/submit").last().body.toString())
            waitFor { layout.state == RefreshState.None }
            // A refresh goes back to a single page of 10 rows.
            assertTrue(layout.autoRefresh())
            waitFor { list.adapter!!.itemCount == 10 }
        } finally {
            server.seed.roles -= extra
        }
    }

    @Test
    fun adsRaiseIntimacyAgainAndTheNewNicknameIsRanked() {
        newUser()
        server.users.forEach { it.intimacy.remove(1) } // earlier tests' users would shift the rank
        // Opens the ranking for role "1".
        val page = launch(RankingActivity::class.java, Intent(app, RankingActivity::class.java).putExtra("aiAdConfigId", "1"))
        val top = page.view<RecyclerView>(R.id.recycler_view)
        waitFor { top.item(0).find<View>(R.id.name).text() == "星河" }
        // Before any ads the user has no rank for this role.
        assertEquals(listOf("林晚晴", "未上榜"), listOf(R.id.ai_name, R.id.tv_ranking_number).map { page.view<View>(it).text() })
        // The first ad adds 10 intimacy, and the dialog that follows offers another ad. Its second
        // ad brings the total to 20.
        page.view<View>(R.id.intimacy_up).click()
        ad()
        shown<AgainUnlockDialog>().run {
            assertEquals("亲密度 +10", view<View>(R.id.content).text())
            view<View>(R.id.look_ads).click()
        }
        ad()
        waitFor { page.view<View>(R.id.intimacy).text() == "20" }
        shown<AgainUnlockDialog>().view<View>(R.id.close).click()
        page.view<View>(R.id.change_nickname).click()
        shown<ChangeAppellationDialog>().run {
            view<EditText>(R.id.nickname).setText("小明")
            view<View>(R.id.sure).click()
        }
        waitFor { toast() == "更改成功，请等待审核" }
        // With 20 intimacy the user ranks fourth, so the new nickname sits at row index 3.
        waitFor { page.view<View>(R.id.tv_ranking_number).text() == "4" }
        assertEquals("小明", top.item(3).find<View>(R.id.name).text())
        page.view<View>(R.id.select_ai).click()
        val pick = shown<RankSelectAIDialog>().view<RecyclerView>(R.id.recycler_view)
        user.intimacy[6] = 1000 // first place with 陆景行
        // Row 1 of the picker is role 6, and the page then shows that role's name.
        pick.item(1).click()
        waitFor { page.view<View>(R.id.ai_name).text() == "陆景行" }
        // First place shows the medal icon.
        waitFor { page.view<View>(R.id.iv_ranking_icon).visibility == View.VISIBLE }
        user.intimacy.remove(6) // then off the list again
        page.view<View>(R.id.select_ai).click()
        shown<RankSelectAIDialog>().view<RecyclerView>(R.id.recycler_view).item(1).click()
        // With role 6 off the list, the rank number returns in place of the medal.
        waitFor { page.view<View>(R.id.tv_ranking_number).visibility == View.VISIBLE }
        assertEquals("未上榜", page.view<View>(R.id.tv_ranking_number).text())
    }

    @Test
    fun theFirstPlaceShowsTheGoldMedal() {
        newUser().intimacy[5] = 1000
        // Clearing both static ids lets the fragment pick its role itself, and here it shows role
        // 5.
        MainActivity.aiId = null
        IntimacyRankingFragment.aiId = null
        val rank = tab(4).second
        waitFor { rank.find<View>(R.id.ai_name).text() == "顾北辰" }
        val medal = rank.find<ImageView>(R.id.iv_ranking_icon)
        waitFor { medal.visibility == View.VISIBLE }
        // The first-place medal comes from ic_jin.
        assertEquals(R.drawable.ic_jin, shadowOf(medal.drawable).createdFromResId)
        // While the medal shows, the rank number is hidden and the intimacy reads 1000.
        assertEquals(listOf(View.GONE, "1000"), listOf(rank.find<View>(R.id.tv_ranking_number).visibility, rank.find<View>(R.id.intimacy).text()))
        user.intimacy.remove(5) // off the list on the next refresh
        // The refresh reloads the ranking without role 5's intimacy.
        assertTrue(rank.find<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh())
        waitFor { rank.find<View>(R.id.tv_ranking_number).visibility == View.VISIBLE }
        assertEquals(listOf(View.GONE, "未上榜"), listOf(medal.visibility, rank.find<View>(R.id.tv_ranking_number).text()))
    }
}
