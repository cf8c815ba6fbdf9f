/*
 * Drives the chat screens through ScreenTest helpers. A message typed in MainChatActivity gets the
 * server's reply built from the trimmed text. ChatRecordActivity lists that exchange and reopens
 * it with its history, and the inspire dialog fills the input with a suggestion. The tests also
 * check that the intimacy ad raises the score in both MainChatActivity and ChatActivity. Scene and
 * story chats must answer as the roles set up on the server.
 */
package com.torrara.archive

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.data.api.BindingsItem
import com.torrara.archive.data.model.remote.square.MultiSceneData
import com.torrara.archive.data.repository.SceneRepository
import com.torrara.archive.ui.activity.ChatActivity
import com.torrara.archive.ui.activity.ChatRecordActivity
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.activity.chat.PlotChatActivity
import com.torrara.archive.ui.activity.chat.TwoChatActivity
import com.torrara.archive.ui.dialog.chat.IntimacyExplanationDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ChatTest : ScreenTest() {

    /**
     * The lambda receives the plain Intent for cls and adds the extras, so each test states just
     * what its screen needs.
     */
    private fun <T : Activity> chat(cls: Class<T>, extra: Intent.() -> Intent) = launch(cls, Intent(app, cls).extra())

    private fun Activity.send(text: String): RecyclerView {
        view<EditText>(R.id.input).setText(text)
        view<View>(R.id.send).click()
        return view(R.id.recycler_view)
    }

    /**
     * Reads each row as a name-to-content pair. In these chats the user's own rows carry an empty
     * name, as the expected lists show.
     */
    private fun RecyclerView.lines() = (0 until adapter!!.itemCount).map { item(it).run { find<View>(R.id.name).text() to find<View>(R.id.content).text() } }

    @Test
    fun aMessageGetsTheStreamedReplyAndTheRecordsReopenTheChatWithItsHistory() {
        newUser()
        val page = chat(MainChatActivity::class.java) { putExtra("aiAdConfigId", "3") }
        waitFor { page.view<View>(R.id.ai_name).text() == "沈月白" }
        val reply = "沈月白：我听到你说「今晚月色很好」……能再多和我讲讲吗？"
        // The padding spaces are sent on purpose, and the expected rows show the text trimmed.
        val list = page.send(" 今晚月色很好 ")
        waitFor { list.lines() == listOf("" to "今晚月色很好", "沈月白" to reply) }
        val records = launch(ChatRecordActivity::class.java).view<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("沈月白" to reply), records.lines())
        records.item(0).click()
        // Clicking a record starts MainChatActivity. started returns that intent, which is
        // launched to check that the history loads again.
        val again = launch(MainChatActivity::class.java, started(MainChatActivity::class.java))
        waitFor { again.view<RecyclerView>(R.id.recycler_view).lines() == listOf("" to "今晚月色很好", "沈月白" to reply) }
        again.view<View>(R.id.inspire).click()
        shown<AlertDialog>().listView.performItemClick(null, 0, 0)
        assertEquals("关于「今晚月色很好」，我还想多说几句", again.view<View>(R.id.input).text())
    }

    @Test
    fun theExplanationsAdBoostsIntimacyInBothChats() {
        newUser()
        val main = chat(MainChatActivity::class.java) { putExtra("aiAdConfigId", "3") }
        val chat = chat(ChatActivity::class.java) { putExtra("aiAdConfigId", "3") }
        // The second screen starts from the intimacy the first one left, so one ad per screen ends
        // at 20 and then 30, a boost of 10 each time.
        listOf(main to "亲密度 20", chat to "亲密度 30").forEach { (page, after) ->
            waitFor { page.view<View>(R.id.ai_name).text() == "沈月白" }
            page.view<View>(R.id.intimacy).click()
            shown<IntimacyExplanationDialog>().view<View>(R.id.look_ads).click()
            ad()
            waitFor { page.view<View>(R.id.intimacy).text() == after }
        }
        assertEquals("亲密度+10", toast())
    }

    @Test
    fun aSceneChatAnswersFromEachRoleAndSuggestsReplies() {
        newUser()
        val scene = MultiSceneData("101", sceneType = "SCENE_2", aiIds = listOf("1", "2"))
        val page = chat(TwoChatActivity::class.java) { putExtra("SceneData", scene) }
        waitFor { page.view<View>(R.id.title).text() == "雨夜咖啡馆" }
        val list = page.send("雨好大")
        waitFor { list.adapter!!.itemCount == 3 }
        // One message brings one answer from each role, giving three rows: the user's nickname,
        // then the two roles.
        assertEquals(listOf(user.nickname, "林晚晴", "苏小雨"), list.lines().map { it.first })
        page.view<View>(R.id.inspire).click()
        shown<AlertDialog>().listView.performItemClick(null, 0, 0)
        assertEquals("关于「雨好大」，我还想多说几句", page.view<View>(R.id.input).text())
    }

    @Test
    fun aStoryChatAnswersInTheRolesPlayed() {
        newUser()
        val room = runBlocking {
            // Role 2011 is bound to the user and 2012 to AI 4, so the reply comes from the role
            // the AI plays.
            SceneRepository().storySelectRoles("201", listOf("2011", "2012"),
                listOf(BindingsItem("2011", "USER", "0"), BindingsItem("2012", "AI", "4")), "g1")
            SceneRepository().storyEnter("201")!!.roomId
        }
        val page = chat(PlotChatActivity::class.java) { putExtra("roomId", room) }
        waitFor { page.view<View>(R.id.title).text() == "消失的列车" }
        val list = page.send("谁是凶手")
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals("乘务员" to "乘务员：我听到你说「谁是凶手」……能再多和我讲讲吗？", list.lines()[1])
    }
}
