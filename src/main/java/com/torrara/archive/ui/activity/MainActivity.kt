/*
 * Runs the app's main screen, switching between six fragments from a bottom bar and preparing the
 * role id that the intimacy ranking needs. initData registers the feedback listener, requests the
 * featured page and selects the home tab, in that order. The featured page's first record fills
 * the shared aiId. The intimacy tab stays closed until aiId is set. Feedback entered in
 * FeedbackManage's dialog, from any screen while this activity lives, is submitted through this
 * activity's feedback view model. The listener is removed again in onDestroy.
 */
package com.torrara.archive.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.torrara.archive.R
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.databinding.ActivityMainBinding
import com.torrara.archive.manage.FeedbackManage
import com.torrara.archive.ui.fragment.IntimacyRankingFragment
import com.torrara.archive.ui.fragment.RankingFragment
import com.torrara.archive.ui.fragment.harem.HaremFragment
import com.torrara.archive.ui.fragment.home.HomeFragment
import com.torrara.archive.ui.fragment.mine.MineFragment
import com.torrara.archive.ui.fragment.square.SquareFragment
import com.torrara.archive.viewmodel.MainViewModel
import com.torrara.archive.viewmodel.home.IntimacyRankingViewModel
import com.torrara.archive.viewmodel.role.RoleCenterViewModel

/**
 * The main screen: six fragments on one bottom bar, plus a "任务" entry to SdkActivity.
 * Each fragment is added on its first tab tap, under its tab position as tag, and then shown and
 * hidden.
 */
class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>() {

    /**
     * Starts at -1, so the first selectTab(TAB_HOME) from initData is not skipped by the same-tab
     * check.
     */
    private var currentTab = -1

    /** Loads the featured page whose first role becomes aiId. */
    private val rankingViewModel by lazy { ViewModelProvider(this)[IntimacyRankingViewModel::class.java] }

    /** Submits what the user enters in FeedbackManage's dialog. */
    private val feedbackViewModel by lazy { ViewModelProvider(this)[RoleCenterViewModel::class.java] }

    /**
     * Kept in a field so the same instance registered in initData can be removed in onDestroy;
     * close and show need no action here.
     */
    private val feedbackListener = object : FeedbackManage.FeedbackListener {
        override fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?) {
            // Null answers are sent as empty strings.
            feedbackViewModel.submitUserFeedback(peopleStr.orEmpty(), sceneStr.orEmpty(), halloffameStr.orEmpty())
        }

        override fun close() {}

        override fun show() {}
    }

    /**
     * The list order must match the TAB_ constants, because a tab's index is both its position in
     * selectTab and its fragment tag.
     */
    private val tabs: List<TextView> by lazy {
        listOf(binding.tabHome, binding.tabSquare, binding.tabHarem, binding.tabRanking, binding.tabIntimacy, binding.tabMine)
    }

    override fun getViewBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // aiId is set only while it is still null, so later page results never replace it. An
        // empty records list leaves it null, and the intimacy tab then asks again. aiId lives in
        // the companion object, so it outlives this activity instance.
        rankingViewModel.contentAiAdConfigPageResult.observe(this) {
            if (aiId == null) {
                aiId = it.records.firstOrNull()?.id?.toString()
            }
        }
        // Every emission toasts success; the emitted value is not read.
        feedbackViewModel.submitUserFeedbackResult.observe(this) {
            ToastUtil.showMessage("反馈成功")
        }
    }

    override fun initData() {
        super.initData()
        FeedbackManage.addFeedbackListener(feedbackListener)
        loadAiId()
        selectTab(TAB_HOME)
    }

    override fun initClick() {
        super.initClick()
        // Each tab selects its own index. The intimacy tab's listener is replaced just below, so
        // that override must stay after this loop.
        tabs.forEachIndexed { position, tab ->
            tab.setOnClickListener { selectTab(position) }
        }
        // The intimacy ranking reads aiId when it is created, so it opens once aiId is known.
        binding.tabIntimacy.setOnClickListener {
            // While aiId is unknown, each tap repeats the featured-page request, and the tab does
            // not change.
            if (aiId == null) {
                ToastUtil.showMessage("加载中，请稍后")
                loadAiId()
            } else {
                selectTab(TAB_INTIMACY)
            }
        }
        binding.task.setOnClickListener {
            startActivity(Intent(this, SdkActivity::class.java))
        }
    }

    override fun onDestroy() {
        // Unregistered before super so FeedbackManage keeps no reference to this destroyed
        // activity.
        FeedbackManage.removeFeedbackListener(feedbackListener)
        super.onDestroy()
    }

    private fun loadAiId() {
        // The gender stored under "GENDER" (0 when absent) is sent with the "featured" request.
        rankingViewModel.contentAiAdConfigPage(1, 10, SpUtil.getInt(this, "GENDER", 0), "featured")
    }

    /**
     * Reloads the lists that depend on the gender. The ranking tabs reload each time they are
     * shown, so they need no call here.
     */
    fun refreshGenderRequests() {
        (supportFragmentManager.findFragmentByTag(TAB_HOME.toString()) as? HomeFragment)?.refreshGenderRequests()
        (supportFragmentManager.findFragmentByTag(TAB_SQUARE.toString()) as? SquareFragment)?.refresh()
    }

    /**
     * Public so other screens' code can move the bar to the harem tab; selectTab colours that tab
     * too.
     */
    fun switchToHaremFragment() {
        selectTab(TAB_HAREM)
    }

    fun showFeedbackDialog() {
        FeedbackManage.showFeedbackDialog(this)
    }

    /**
     * Hides every fragment, then adds or shows the chosen one. On the first tap of Square (1),
     * nothing is tagged "1", so a new SquareFragment is added as "1". Going back to Home shows the
     * fragment tagged "0" with its state kept. A tap on the current tab does nothing.
     */
    private fun selectTab(position: Int) {
        if (currentTab == position) return
        currentTab = position
        val transaction = supportFragmentManager.beginTransaction()
        // Every fragment the manager holds is hidden, not only the bar's own.
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag(position.toString())
        if (fragment == null) {
            transaction.add(R.id.main_frame, createFragment(position), position.toString())
        } else {
            transaction.show(fragment)
        }
        // commit schedules the transaction, so the fragment is not attached yet when this returns.
        transaction.commit()
        tabs.forEachIndexed { index, tab ->
            val color = if (index == position) R.color.screens_a_tab_true else R.color.screens_a_tab_false
            tab.setTextColor(ContextCompat.getColor(this, color))
        }
    }

    /**
     * Any position not listed, TAB_HOME included, gives a HomeFragment.
     */
    private fun createFragment(position: Int): Fragment {
        return when (position) {
            TAB_SQUARE -> SquareFragment()
            TAB_HAREM -> HaremFragment()
            TAB_RANKING -> RankingFragment()
            TAB_INTIMACY -> IntimacyRankingFragment()
            TAB_MINE -> MineFragment()
            else -> HomeFragment()
        }
    }

    /**
     * Each constant is a tab's index in tabs and, as a string, its fragment tag.
     */
    companion object {
        private const val TAB_HOME = 0
        private const val TAB_SQUARE = 1
        private const val TAB_HAREM = 2
        private const val TAB_RANKING = 3
        private const val TAB_INTIMACY = 4
        private const val TAB_MINE = 5

        /** The role the intimacy ranking starts with: the first featured role. */
        var aiId: String? = null
    }
}
