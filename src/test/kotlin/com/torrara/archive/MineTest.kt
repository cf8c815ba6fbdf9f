/*
 * Tests the mine tab in MainActivity. One test checks the shown nickname and the recent-role list,
 * and the nickname dialog's refusal and success. It then checks each row's page, and the creator
 * entry that costs an ad and grants one custom credit. The other test feeds the avatar picker
 * files at the size limit and one byte over, and checks that only the file within the limit
 * changes the server's avatar URL.
 */
package com.torrara.archive

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.ui.activity.ChatRecordActivity
import com.torrara.archive.ui.activity.SettingActivity
import com.torrara.archive.ui.activity.VipActivity
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.activity.square.CreateRoleActivity
import com.torrara.archive.ui.dialog.DrainageDialog
import com.torrara.archive.ui.dialog.TipDialog2
import com.torrara.archive.ui.dialog.chat.ChangeAppellationDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class MineTest : ScreenTest() {

    @Test
    fun mineShowsTheUserAndOpensItsPages() {
        // An entry for role 2 in the user's chats, even an empty one, is what puts that role first
        // in the mine list.
        newUser().chats[2] = mutableListOf()
        val mine = tab(5).second
        // A new user's nickname is shown as a fixed prefix followed by the user id.
        waitFor { mine.find<View>(R.id.name).text() == "用户${user.id}" }
        val roles = mine.find<RecyclerView>(R.id.recycler_view)
        assertEquals("苏小雨", roles.item(0).find<View>(R.id.name).text())
        roles.item(0).click()
        assertEquals("2", started(MainChatActivity::class.java).getStringExtra("aiAdConfigId"))
        // An empty nickname must be refused with a toast; a non-empty one must be saved.
        listOf("" to "昵称不能为空", "小红" to "更改成功").forEach { (nickname, said) ->
            mine.find<View>(R.id.change_name).click()
            shown<ChangeAppellationDialog>().run {
                view<EditText>(R.id.nickname).setText(nickname)
                view<View>(R.id.sure).click()
            }
            waitFor { toast() == said } // the server's refusal shows through the host's handling
        }
        assertEquals("小红", user.nickname)
        mapOf(R.id.message_layout to ChatRecordActivity::class.java, R.id.vip_layout to VipActivity::class.java,
            R.id.setting to SettingActivity::class.java).forEach { (id, page) ->
            mine.find<View>(id).click()
            started(page)
        }
        mine.find<View>(R.id.customer).click()
        started { it.action == Intent.ACTION_VIEW }
        mine.find<View>(R.id.download_img).click()
        assertTrue(latestDialog() is DrainageDialog)
        // The creator entry needs an ad. After it, CreateRoleActivity starts and the user has one
        // custom credit.
        mine.find<View>(R.id.creator_layout).click()
        shown<TipDialog2>().view<View>(R.id.look_ads).click()
        ad()
        started(CreateRoleActivity::class.java)
        assertEquals(1, user.customCredits)
    }

    @Test
    fun anAvatarOverOneMegabyteIsRefusedAndOneOfOneIsUploaded() {
        newUser()
        // Without the image-read permission the picker would not be started.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val (main, mine) = tab(5)
        val before = user.avatarUrl
        fun pick(bytes: Int) {
            mine.find<View>(R.id.head_img).click()
            // The picker is started for a result, so the fake result is delivered to the same
            // request.
            val request = shadowOf(main).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, request.action)
            val file = File(app.filesDir, "pick.jpg").apply { writeBytes(ByteArray(bytes) { 7 }) }
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // One byte over 1 MiB must be refused before any upload.
        pick(1024 * 1024 + 1)
        waitFor { toast() == "图片过大，请上传小于1M的图片" }
        // Lets any pending work finish so the unchanged avatar URL is not checked too early.
        settle()
        assertEquals(before, user.avatarUrl)
        // Exactly 1 MiB is accepted, so the limit includes its bound.
        pick(1024 * 1024)
        waitFor { toast() == "头像更新成功，请等待审核" }
        // The uploaded file is served from the test server's files path and keeps its .jpg
        // extension.
        assertTrue(user.avatarUrl!!.run { startsWith(server.baseUrl + "files/") && endsWith(".jpg") })
    }
}
