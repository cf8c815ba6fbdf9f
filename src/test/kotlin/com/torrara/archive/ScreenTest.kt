package com.torrara.archive

import android.app.Dialog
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
import org.robolectric.shadows.ShadowDialog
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
        waitFor { MainActivity.aiId != null } // the intimacy ranking opens once it is known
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

    /** Waits until an activity matching [match] is started (dropping the starts found before it); answers its intent. */
    fun started(match: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        waitFor {
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(match)
            found != null
        }
        return found!!
    }

    fun started(cls: Class<*>): Intent = started { it.component?.className == cls.name }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The latest dialog once it is a [T] and showing. */
    inline fun <reified T : Dialog> shown(): T {
        waitFor { ShadowDialog.getLatestDialog().let { it is T && it.isShowing } }
        return ShadowDialog.getLatestDialog() as T
    }

    /** Watches the reward ad once it shows (a request may come first), to its reward by default. */
    fun ad(seconds: Long = 6) {
        waitFor { ShadowDialog.getLatestDialog()?.let { it.javaClass == Dialog::class.java && it.isShowing } == true }
        watchAd(seconds)
    }
}
