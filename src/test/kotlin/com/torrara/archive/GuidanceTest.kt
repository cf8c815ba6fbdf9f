/*
 * Walks the two-step guide. Step one takes a gender and picked labels and passes them to
 * GuidanceActivity2 as extras. Skipping step one submits type "1" and opens MainActivity, and the
 * role-creation entry is unlocked by a reward ad. Step two submits gender, tag ids and two texts
 * as type "3", or type "2" with empty texts when skipped. submitted reads the request body the
 * local server recorded for user/guideSubmit.
 */
package com.torrara.archive

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.gson.JsonObject
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.ui.activity.GuidanceActivity1
import com.torrara.archive.ui.activity.GuidanceActivity2
import com.torrara.archive.ui.activity.MainActivity
import com.torrara.archive.ui.activity.square.CreateRoleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GuidanceTest : AppTest() {

    private fun guidance1(): GuidanceActivity1 {
        // With zero custom credits, role creation needs an ad, which creatingARoleIsUnlockedByAnAd
        // relies on.
        server.userOf(signIn())!!.customCredits = 0
        configure()
        return launch(GuidanceActivity1::class.java).also { page ->
            waitFor { page.view<ViewGroup>(R.id.label_view).childCount > 0 }
        }
    }

    /** The body of the guide submission sent after [count] earlier ones. */
    private fun submitted(count: Int): JsonObject {
        // count is the number of submissions before the action, so the body at that index is the
        // one the action sent.
        waitFor { server.reports("user/guideSubmit").size > count }
        return server.reports("user/guideSubmit")[count].body
    }

    @Test
    fun genderAndTheTagIdsOfThePickedLabelsGoToStepTwo() {
        val page = guidance1()
        val next = page.view<View>(R.id.next_btn)
        // With nothing picked yet, next is disabled.
        assertFalse(next.isEnabled)
        page.view<View>(R.id.boy).click()
        val labels = page.view<ViewGroup>(R.id.label_view)
        // Each click toggles a label. Picking 3, 0 and 2 and then 3 again leaves indices 0 and 2,
        // which go out as tag ids 1 and 3.
        listOf(3, 0, 2, 3).forEach { labels.getChildAt(it).click() } // the fourth is picked, then dropped
        assertTrue(next.isEnabled)
        next.click()
        val intent = next(page)
        assertEquals(GuidanceActivity2::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("gender", 0))
        assertEquals(arrayListOf(1, 3), intent.getSerializableExtra("tagIds"))
    }

    @Test
    fun skippingStepOneSubmitsTypeOneAndOpensMain() {
        val page = guidance1()
        val count = server.reports("user/guideSubmit").size
        page.view<View>(R.id.jump_btn).click()
        assertEquals(MainActivity::class.java.name, next(page).component!!.className)
        assertEquals("1", submitted(count).get("type").asString)
        assertEquals(1, SpUtil.getInt(app, "GUIDANCE", 0))
    }

    @Test
    fun creatingARoleIsUnlockedByAnAd() {
        val page = guidance1()
        page.view<View>(R.id.hobby_img).click()
        watchAd()
        assertEquals(CreateRoleActivity::class.java.name, next(page).component!!.className)
        val user = server.userOf(SpUtil.getString(app, "TOKEN"))!!
        assertEquals(1, user.customCredits)
        // The unlock record is the CUSTOM_ROLE_CREATE code followed by a single token with no
        // spaces.
        assertTrue(user.unlockRecords.last().matches(Regex("CUSTOM_ROLE_CREATE \\S+")))
    }

    private fun guidance2() = launch(GuidanceActivity2::class.java,
        Intent(app, GuidanceActivity2::class.java).putExtra("gender", 1).putExtra("tagIds", arrayListOf(2, 5)))

    @Test
    fun stepTwoSubmitsTheTextsAsTypeThree() {
        signIn()
        val count = server.reports("user/guideSubmit").size
        val page = guidance2()
        page.view<EditText>(R.id.character_text).setText("开朗")
        page.view<EditText>(R.id.hobby_text).setText("爬山")
        page.view<View>(R.id.next_btn).click()
        assertEquals(MainActivity::class.java.name, next(page).component!!.className)
        val body = submitted(count)
        // The exact JSON also fixes field order and types: gender and tagIds are numbers, and type
        // is the string "3".
        assertEquals("""{"gender":1,"tagIds":[2,5],"character":"开朗","hobby":"爬山","type":"3"}""", body.toString())
        assertEquals(1, server.userOf(SpUtil.getString(app, "TOKEN"))!!.gender)
    }

    @Test
    fun skippingStepTwoSubmitsTypeTwo() {
        signIn()
        val count = server.reports("user/guideSubmit").size
        val page = guidance2()
        page.view<View>(R.id.jump_btn).click()
        assertEquals(MainActivity::class.java.name, next(page).component!!.className)
        // Skipping sends the same fields with empty texts and type "2". GUIDANCE is then stored as
        // 1, as in step one.
        assertEquals("""{"gender":1,"tagIds":[2,5],"character":"","hobby":"","type":"2"}""", submitted(count).toString())
        assertEquals(1, SpUtil.getInt(app, "GUIDANCE", 0))
    }
}
