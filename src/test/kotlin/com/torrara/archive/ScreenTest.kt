package com.torrara.archive

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.backend.BackendServer
import com.torrara.archive.common.DeviceIDManager
import com.torrara.archive.data.repository.SystemRepository
import com.torrara.archive.ui.activity.MainActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Screens tested in their hosts, each test as a new user of the backend stand-in.
 */
abstract class ScreenTest : AppTest() {

    lateinit var user: BackendServer.User

    /** Signs in as a new user (no device ids) with the configuration and intimacy stages loaded. */
    fun newUser(): BackendServer.User {
        DeviceIDManager.oaid = null
        DeviceIDManager.umid = null
        DeviceIDManager.boxId = null
        user = server.userOf(signIn())!!
        configure()
        runBlocking { SystemRepository().getAiIntimacy() }
        return user
    }

    /** MainActivity on the tab at [position]; answers the tab's fragment. */
    fun tab(position: Int): Pair<MainActivity, Fragment> {
        val main = launch(MainActivity::class.java)
        val tabs = listOf(R.id.tab_home, R.id.tab_square, R.id.tab_harem, R.id.tab_ranking, R.id.tab_intimacy, R.id.tab_mine)
        main.view<View>(tabs[position]).click()
        settle()
        return main to main.supportFragmentManager.findFragmentByTag("$position")!!
    }

    fun <T : View> Fragment.find(id: Int): T = requireView().findViewById<T>(id)!!

    fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    /** The row at [position], once laid out. */
    fun RecyclerView.item(position: Int): View {
        waitFor { (adapter?.itemCount ?: 0) > position }
        scrollToPosition(position)
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Waits until [cls] is started (dropping the starts found before it); answers its intent. */
    fun started(cls: Class<*>): Intent {
        var found: Intent? = null
        waitFor {
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            found != null
        }
        return found!!
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
