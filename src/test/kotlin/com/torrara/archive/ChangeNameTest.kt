/*
 * Exercises ChangeNameActivity for role 3, with a server user whose stored identity for that role
 * holds an exclusive name. The screen loads that name, refuses a blank one with a toast, and saves
 * a new one to the server. The persona and relation locks open after reward ads, counted by the
 * unlock rules that configure loads. The tests also cover a request the server refuses and a token
 * that expires.
 */
package com.torrara.archive

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.torrara.archive.backend.BackendServer
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.model.remote.chat.IdentitySaveData
import com.torrara.archive.ui.activity.role.ChangeNameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ChangeNameTest : AppTest() {

    private lateinit var user: BackendServer.User

    @Before
    fun setUp() {
        user = server.userOf(signIn())!!
        // Seeding the identity on the server before launch lets the test wait for this exact name
        // in the field.
        user.identity[3] = IdentitySaveData(exclusiveName = "阿月")
        configure()
    }

    private fun changeName() = launch(ChangeNameActivity::class.java, Intent(app, ChangeNameActivity::class.java)
            .putExtra("aiAdConfigId", "3").putExtra("aiAdConfigName", "沈月白").putExtra("aiAdConfigImg", server.baseUrl + "img/r3.png"))

    @Test
    fun theLoadedNameIsRequiredAndSaved() {
        val page = changeName()
        val name = page.view<EditText>(R.id.exclusive_name)
        waitFor { name.text.toString() == "阿月" }
        // A single space counts as no name, so this save shows the prompt toast instead of saving.
        name.setText(" ")
        page.view<View>(R.id.button).click()
        assertEquals("请输入专属名称", ShadowToast.getTextOfLatestToast())
        name.setText("小月")
        page.view<View>(R.id.button).click()
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        assertEquals("小月", user.identity[3]!!.exclusiveName)
    }

    @Test
    fun personaTakesOneAdAndRelationTheConfiguredTwo() {
        val reports = server.reports("behavior/add").size
        val page = changeName()
        val persona = page.view<View>(R.id.bg_persona_lock)
        val relation = page.view<View>(R.id.role_relation_lock)
        persona.click()
        watchAd()
        waitFor { persona.visibility == View.GONE }
        relation.click()
        watchAd()
        // After one of the two configured ads, the lock stays visible and its label reads 1 of 2.
        assertEquals("视频解锁（1/2）", page.view<View>(R.id.tv_role_relation_lock).text())
        assertEquals(View.VISIBLE, relation.visibility)
        relation.click()
        watchAd()
        waitFor { relation.visibility == View.GONE }
        assertTrue(user.identity[3]!!.run { bgPersonaUnlocked && roleRelationUnlocked })
        // Only the reports sent during this test are checked, by dropping the count taken before
        // launch.
        assertTrue(server.reports("behavior/add").drop(reports).none { "解锁失败" in it.body.toString() })
    }

    @Test
    fun withoutARelationRuleOneAdUnlocksTheRelation() {
        // With no unlock rules, one ad opens the relation lock. configure in finally restores the
        // rules for later tests.
        AppDataManager.setUnlockConfigData(emptyList())
        try {
            val relation = changeName().view<View>(R.id.role_relation_lock)
            relation.click()
            watchAd()
            waitFor { relation.visibility == View.GONE }
        } finally {
            configure()
        }
    }

    @Test
    fun aRefusedCallToastsTheServersMessage() {
        val page = changeName()
        page.view<EditText>(R.id.exclusive_name).setText("小月")
        page.view<EditText>(R.id.bg_persona).setText("来自远方")
        page.view<View>(R.id.button).click()
        // Saving a persona that was not unlocked is refused, and the toast shows the server's
        // message.
        waitFor { ShadowToast.getTextOfLatestToast() == "请先解锁背景人设" }
    }

    @Test
    fun anExpiredTokenLogsInAgain() {
        val old = SpUtil.getString(app, "TOKEN")
        // After expireToken, opening the screen must lead to a new TOKEN being stored, and the
        // server must map the new token to the same user as the old one.
        server.expireToken(old)
        changeName()
        waitFor { SpUtil.getString(app, "TOKEN") != old }
        assertEquals(server.userOf(old)!!.id, server.userOf(SpUtil.getString(app, "TOKEN"))!!.id)
    }
}
