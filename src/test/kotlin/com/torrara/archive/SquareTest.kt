/*
 * Screen tests of the square tab and of the scene and story creation pages, run against the
 * backend stub through the ScreenTest helpers. Role picks, confirmations and ad() calls follow the
 * order the pages demand. Each test checks the toast for a missing step, then the chat activity
 * that starts and its extras. The last two tests also read the backend's record of the user
 * (unlockRecords, sceneCredits, storyRoles) to check what the server stored.
 */
package com.torrara.archive

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.data.model.remote.square.MultiSceneData
import com.torrara.archive.ui.activity.chat.GroupChatActivity
import com.torrara.archive.ui.activity.chat.PlotChatActivity
import com.torrara.archive.ui.activity.chat.ThereChatActivity
import com.torrara.archive.ui.activity.chat.TwoChatActivity
import com.torrara.archive.ui.activity.role.RoleCenterActivity
import com.torrara.archive.ui.activity.square.CreatePlotChatActivity
import com.torrara.archive.ui.activity.square.CreateSceneActivity
import com.torrara.archive.ui.dialog.square.AddRoleToSceneDialog
import com.torrara.archive.ui.dialog.square.SelectRoleDialog
import com.torrara.archive.ui.fragment.BannerFragment
import com.torrara.archive.ui.fragment.square.SquareFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SquareTest : ScreenTest() {

    @Test
    fun aSceneChatsWithRolesUnlockedByAdsAndAStoryOpensItsCasting() {
        newUser()
        val square = tab(1).second
        val scenes = square.find<ViewGroup>(R.id.scene_list)
        // Rows load asynchronously, so the count is awaited before any row is clicked.
        waitFor { scenes.childCount == 5 }
        assertTrue(scenes.getChildAt(0).text().startsWith("【双人】雨夜咖啡馆"))
        scenes.getChildAt(0).click()
        val pick = shown<SelectRoleDialog>()
        val roles = pick.view<RecyclerView>(R.id.recycler_view)
        // Each role pick is followed by an ad before the next step.
        roles.item(0).click()
        ad()
        pick.view<View>(R.id.sure).click()
        // This two-role scene refuses a confirmation with only one role picked.
        assertEquals("请选择2个角色", toast())
        roles.item(2).click()
        ad()
        pick.view<View>(R.id.sure).click()
        ad()
        // Rows 0 and 2 were picked, which should give role ids "1" and "3".
        assertEquals(listOf("1", "3"), (started(TwoChatActivity::class.java).getSerializableExtra("SceneData") as MultiSceneData).aiIds)
        // Row 3 is a story: it opens the casting page with storyId "201" instead of the role
        // dialog.
        scenes.getChildAt(3).click()
        assertEquals("201", started(CreatePlotChatActivity::class.java).getStringExtra("storyId"))
        square.find<View>(R.id.create_scene).click()
        started(CreateSceneActivity::class.java)
        // Only a resumed banner page is clicked, because other BannerFragments that are not
        // resumed may also be attached.
        waitFor { square.childFragmentManager.fragments.any { it is BannerFragment && it.isResumed } }
        square.childFragmentManager.fragments.first { it is BannerFragment && it.isResumed }.requireView().click()
        assertEquals("5", started(RoleCenterActivity::class.java).getStringExtra("aiAdConfigId"))
    }

    @Test
    fun aThreeRoleSceneOpensTheThreeRoleChat() {
        newUser()
        val scenes = tab(1).second.find<ViewGroup>(R.id.scene_list)
        waitFor { scenes.childCount == 5 }
        scenes.getChildAt(1).click()
        val pick = shown<SelectRoleDialog>()
        // All three roles are picked, each followed by an ad, before confirming.
        repeat(3) {
            pick.view<RecyclerView>(R.id.recycler_view).item(it).click()
            ad()
        }
        pick.view<View>(R.id.sure).click()
        ad()
        assertEquals(listOf("1", "2", "3"), (started(ThereChatActivity::class.java).getSerializableExtra("SceneData") as MultiSceneData).aiIds)
    }

    @Test
    fun aSceneNeedsADescriptionAndTwoRolesThenAnAd() {
        newUser()
        val page = launch(CreateSceneActivity::class.java)
        val roles = page.view<RecyclerView>(R.id.role_recycler_view)
        val picked = page.view<RecyclerView>(R.id.select_recycler_view)
        val create = page.view<View>(R.id.button)
        create.click()
        assertEquals("请输入场景描述", toast())
        page.view<EditText>(R.id.scene_desc).setText("深夜食堂里的闲谈")
        roles.item(0).click()
        create.click()
        assertEquals("请选择角色", toast())
        listOf(1, 2, 1).forEach { roles.item(it).click() } // the second is picked, then dropped
        // The picked list updates asynchronously, so its count of two is awaited.
        waitFor { picked.adapter!!.itemCount == 2 }
        assertEquals(listOf("林晚晴", "沈月白"), (0..1).map { picked.item(it).find<View>(R.id.name).text() })
        create.click()
        ad()
        assertEquals(SquareFragment.roomId, started(GroupChatActivity::class.java).getStringExtra("roomId"))
        // In the backend only multiScene/unlockEnter records "MULTI_SCENE"; it adds one scene
        // credit, and multiScene/create spends it for a non-VIP user, so exactly one record and
        // zero credits remain.
        assertTrue(user.unlockRecords.single().startsWith("MULTI_SCENE "))
        assertEquals(0, user.sceneCredits)
    }

    @Test
    fun aStoryNeedsTwoActorsOneOfThemTheUserThenAnAd() {
        newUser()
        val page = launch(CreatePlotChatActivity::class.java, Intent(app, CreatePlotChatActivity::class.java).putExtra("storyId", "201"))
        val rows = page.view<RecyclerView>(R.id.role_recycler_view)
        val enter = page.view<View>(R.id.into_plot)
        // Assigns an actor to one story role: the row opens AddRoleToSceneDialog and the chosen
        // actor item is clicked in it.
        fun cast(row: Int, actor: Int) {
            rows.item(row).click()
            shown<AddRoleToSceneDialog>().view<RecyclerView>(R.id.recycler_view).item(actor).click()
        }
        // The story details load asynchronously, so rows are cast only once the title shows.
        waitFor { page.view<View>(R.id.title).text() == "消失的列车" }
        cast(0, 1)
        enter.click()
        assertEquals("至少选择2个角色", toast())
        cast(1, 2)
        enter.click()
        // Two AI actors pass the count rule, but no row is played by the user yet.
        assertEquals("未选择用户自己", toast())
        // Actor item 0 stands for the user, whose nickname then shows in that row.
        cast(2, 0)
        waitFor { rows.item(2).find<View>(R.id.actor).text() == user.nickname }
        enter.click()
        ad()
        started(PlotChatActivity::class.java)
        // The backend stores the bindings from selectRoles: AI rows keep the role id, and the USER
        // row takes the user's numeric id, so actor items 1 and 2 map to roles 1 and 2.
        assertEquals(listOf("AI" to 1, "AI" to 2, "USER" to user.id.toInt()), user.storyRoles["201"]!!.map { it.actorType to it.actorAiId })
    }
}
