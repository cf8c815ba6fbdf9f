/*
 * Shows the detail page for one AI role, identified by the "aiAdConfigId" intent extra: a header,
 * an intimacy level bar with its stage list, and four tabs whose content lives in fragments.
 * initData sends the first moments-lock and role-detail requests to the view model, and the
 * observers registered in initObserver react to each result by filling views, selecting a tab or
 * opening a dialog. The friend tab is gated: a request to open it at launch waits in
 * pendingTabPosition until the moments result arrives. Unlocking moments, joining the harem,
 * expanding palaces and starting a chat call the view model directly for VIP users. Everyone else
 * first completes reward ads, and the later result observers refresh the page.
 */
package com.torrara.archive.ui.activity.role

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.CustomerUtils
import com.torrara.archive.common.utils.FontManager
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.common.utils.IntimacyConfigUtil
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.databinding.ActivityRoleCenterBinding
import com.torrara.archive.ui.activity.VipActivity
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.dialog.FeedbackDialog
import com.torrara.archive.ui.dialog.RoleMoreDialog
import com.torrara.archive.ui.dialog.TipDialog2
import com.torrara.archive.ui.dialog.chat.IntimacyExplanationDialog
import com.torrara.archive.ui.fragment.role.AlbumFragment
import com.torrara.archive.ui.fragment.role.FriendFragment
import com.torrara.archive.ui.fragment.role.InfoFragment
import com.torrara.archive.ui.fragment.role.IntimacyFragment
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.role.RoleCenterViewModel

/**
 * 人物详情页
 */
class RoleCenterActivity : BaseActivity<ActivityRoleCenterBinding, RoleCenterViewModel>() {

    private val TAG = "RoleCenterActivity"

    /**
     * Tab indices are used three ways: as the values of EXTRA_TAB_POSITION, as keys in the
     * fragments map, and, as text, as the fragment manager tags.
     */
    companion object {
        const val EXTRA_TAB_POSITION = "extra_tab_position"
        const val TAB_INFO = 0
        const val TAB_INTIMACY = 1
        const val TAB_ALBUM = 2
        const val TAB_FRIEND = 3
    }

    /**
     * The role id sent with every view model request and forwarded to the chat and rename screens.
     * initData sets it before the first request.
     */
    var aiAdConfigId = ""

    /**
     * Holds the latest details result. It stays null until getAiAdConfigResult first fires, so
     * click handlers read it with safe calls and can send null name or avatar extras if tapped
     * early.
     */
    var aiDetailsData: AIDetailsData? = null

    /**
     * -1 means no tab has been shown yet. selectTab uses this to skip repeats, and the moments
     * observer uses it to decide whether a fallback tab is needed.
     */
    private var currentTab = -1
    /**
     * Only initData stores a real tab here, and that tab is always TAB_FRIEND. -1 means nothing is
     * waiting.
     */
    private var pendingTabPosition = -1
    /**
     * Maps each tab position to its fragment, filled lazily by getOrCreateFragment.
     */
    private val fragments = mutableMapOf<Int, Fragment>()
    /**
     * A single slot: registering a new listener replaces the old one. It fires only after
     * user-driven switches and the pending-friend case, never for the initial selectTab in
     * initData.
     */
    private var onTabSelectedListener: ((Int) -> Unit)? = null
    /**
     * Stays false until the first moments result, so a friend-tab tap before then opens the unlock
     * dialog.
     */
    private var friendMomentsUnlocked: Boolean = false

    /**
     * The app-wide ads view model is passed to every reward and native ad delegate created here.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(): ActivityRoleCenterBinding =
        ActivityRoleCenterBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<RoleCenterViewModel> = RoleCenterViewModel::class.java

    override fun initObserver() {
        super.initObserver()

        // Fires for the first details request and again after every intimacy boost, so the header,
        // progress bar and stage list are redrawn each time.
        viewModel.getAiAdConfigResult.observe(this) {
            Log.d(TAG, "getAiAdConfigResult: $it-----${AppDataManager.getIntimacyConfigData()}")
            aiDetailsData = it

            binding.currentIntimacy.text = "LV.${IntimacyConfigUtil.getIntimacyConfig(it.intimacyValue)?.name}"
            binding.nextIntimacy.text = "LV.${IntimacyConfigUtil.getNextStage(it.intimacyValue)?.name}"
            // The bar's maximum is the next stage's threshold and its progress is the raw intimacy
            // value. For example, a value of 150 with a next threshold of 300 draws the bar half
            // full, assuming the bar's minimum is 0.
            binding.intimacyProgressBar.max = IntimacyConfigUtil.getNextStage(it.intimacyValue)?.threshold!!
            binding.intimacyProgressBar.setProgress(it.intimacyValue, true)

            // Runs after aiDetailsData is assigned, because setData reads the field rather than
            // taking the result.
            setData()
            setIntimacyData(IntimacyConfigUtil.getCurrentStageLevel(it.intimacyValue))

            // Logged on every details result, so a boost refresh records another page-shown event.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.value,
                "other",
                "other",
                "人物详情页",
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                "人物详情页面展示-$aiAdConfigId-${aiDetailsData?.aiName}",
                "启动页",
                "",
            )
        }

        // Each moments result updates the lock icon. It also resolves the tab waiting from launch,
        // if there is one.
        viewModel.momentsGetResult.observe(this) {
            Log.d(TAG, "momentsGetResult: $it")
            friendMomentsUnlocked = it.unlocked
            binding.ivTabFriendLock.visibility =
                if (friendMomentsUnlocked) View.GONE else View.VISIBLE
            // The pending tab is cleared before it is acted on, so later moments results (such as
            // the one after an unlock) only update the lock icon and never switch tabs on their
            // own.
            val tab = pendingTabPosition
            pendingTabPosition = -1
            if (tab >= 0) {
                if (friendMomentsUnlocked) {
                    selectTab(tab)
                    if (tab == TAB_FRIEND) onTabSelectedListener?.invoke(TAB_FRIEND)
                } else {
                    showUnlockFriendDialog()
                    // When the page was opened on a locked friend tab, nothing is shown yet, so
                    // the info tab is selected behind the unlock dialog.
                    if (currentTab < 0) selectTab(TAB_INFO)
                }
            }
        }

        // After an unlock, lock state is fetched again rather than set locally, so
        // friendMomentsUnlocked and the icon follow the server. No tab switch follows, because the
        // pending tab is already cleared.
        viewModel.momentsUnlockResult.observe(this) {
            Log.d(TAG, "momentsUnlockResult: $it")
            viewModel.momentsGet(aiAdConfigId)
        }

        viewModel.haremJoinResult.observe(this) {
            ToastUtil.showMessage("加入后宫成功")
            // Marking the cached details as joined makes a second add-harem tap show the
            // already-joined toast without another request.
            aiDetailsData?.joinedHarem = true
        }

        viewModel.intimacyBoostByAdResult.observe(this) {
            Log.d(TAG, "intimacyBoostByAdResult: $it")

            // Re-fetching the details sends the new intimacy value through getAiAdConfigResult,
            // which redraws the bar and stages.
            viewModel.getAiAdConfig(aiAdConfigId)
        }

        // When the harem is full, the palace dialog comes first. Its expansion result then opens
        // the join dialog, so joining always follows an expansion.
        viewModel.haremCheckJoinResult.observe(this) {
            if (it.needExpand) {
                showAddPalaceDialog()
            } else {
                showAddHaremDialog()
            }
        }

        viewModel.haremExpandResult.observe(this) {
            ToastUtil.showMessage("宫殿增加成功")
            showAddHaremDialog()
        }

        viewModel.submitUserFeedbackResult.observe(this) {
            ToastUtil.showMessage("反馈成功")
        }

        viewModel.aiAdUnlockDetailIsUnlockedResult.observe(this) {
            LogUtil.d(TAG, "aiAdUnlockDetailIsUnlockedResult: $it")
            // VIP users go straight to chat even when the role is not unlocked. Others get the
            // reward-ad unlock from showUnlockDialog.
            if (it || App.isVIP()) {
                startActivity(
                    Intent(
                        this,
                        MainChatActivity::class.java
                    ).putExtra("aiAdConfigId", aiAdConfigId)
                )
            } else {
                showUnlockDialog()
            }
        }

        viewModel.contentAiAdUnlockDetailAddResult.observe(this) {
            LogUtil.d(TAG, "contentAiAdUnlockDetailAddResult: $it")
            // This runs whatever the result. Chat opens only when the unlock add reports true.
            showDrainageDialog()

            if (it) {
                startActivity(
                    Intent(
                        this,
                        MainChatActivity::class.java
                    ).putExtra("aiAdConfigId", aiAdConfigId)
                )
            }
        }
    }

    override fun initData() {
        super.initData()

        setupWindowInsetsForTopBar()

        // The id is read before any request below uses it.
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").toString()

        viewModel.momentsGet(aiAdConfigId)

        // A missing extra defaults to TAB_INFO.
        val tabPosition = intent.getIntExtra(EXTRA_TAB_POSITION, TAB_INFO)
        // The friend tab is not selected here, because its lock state is unknown until momentsGet
        // answers. Any other value selects at once: an extra of 2, for example, opens the album
        // tab.
        if (tabPosition == TAB_FRIEND) {
            pendingTabPosition = TAB_FRIEND
        } else {
            selectTab(tabPosition)
        }

        viewModel.getAiAdConfig(aiAdConfigId)
    }

    override fun initClick() {
        super.initClick()

        binding.back.setOnClickListener { finish() }
        binding.more.setOnClickListener { showMoreDialog() }

        // Starting a chat takes three requests: a behaviour log, a click statistic, and an unlock
        // check. The chat screen or the unlock ad is chosen later by
        // aiAdUnlockDetailIsUnlockedResult.
        binding.startChat.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                "点击开始聊天-$aiAdConfigId-${aiDetailsData?.aiName}",
                "启动页",
                "",
            )

            viewModel.contentAiAdClickStatAdd(aiAdConfigId, "featured")

            viewModel.contentAiAdUnlockDetailIsUnlocked(aiAdConfigId)
        }

        binding.changeName.setOnClickListener {
            LogUtil.d(TAG, "aiAdConfigId: $aiAdConfigId")

            viewModel.behaviorAdd(
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                "点击专属身份-$aiAdConfigId-${aiDetailsData?.aiName}",
                "启动页",
                "",
            )

            // The name and avatar extras come from the cached details and are null if the details
            // have not loaded yet.
            startActivity(
                Intent(
                    this,
                    ChangeNameActivity::class.java
                ).putExtra("aiAdConfigId", aiAdConfigId)
                    .putExtra("aiAdConfigName", aiDetailsData?.aiName)
                    .putExtra("aiAdConfigImg", aiDetailsData?.avatar)
            )
        }

        binding.addHarem.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                "点击加入后宫-$aiAdConfigId-${aiDetailsData?.aiName}",
                "启动页",
                "",
            )

            // The join check is requested only when details are loaded and say not joined. Null
            // details take the toast branch too.
            if (aiDetailsData != null && !aiDetailsData!!.joinedHarem) {
                viewModel.haremCheckJoin(aiAdConfigId)
            } else {
                ToastUtil.showMessage("已在后宫中")
            }
        }

        // Unlike the other tabs, the info tab sends no behaviour event.
        binding.tabInfo.setOnClickListener {
            selectTab(TAB_INFO)
            onTabSelectedListener?.invoke(TAB_INFO)
        }
        binding.tabIntimacy.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                "切换至亲密度-$aiAdConfigId-${aiDetailsData?.aiName}",
                "启动页",
                "",
            )

            selectTab(TAB_INTIMACY)
            onTabSelectedListener?.invoke(TAB_INTIMACY)
        }

        binding.tabAlbum.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
                "切换至私密相册-$aiAdConfigId-${aiDetailsData?.aiName}",
                "启动页",
                "",
            )

            selectTab(TAB_ALBUM)
            onTabSelectedListener?.invoke(TAB_ALBUM)
        }

        binding.tabFriend.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_FRIEND_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_FRIEND_EVENT.desc,
                BehaviorTrigger.AI_FRIEND_EVENT.desc,
                "朋友圈带锁点击${aiAdConfigId}-${aiDetailsData?.aiName}",
                "启动页",
                "",
            )

            // The friend tab goes through the lock check instead of calling selectTab directly.
            checkFriendUnlockAndSelect()
        }

        binding.intimacyExplanation.setOnClickListener {
            // One group id is made per dialog opening and shared by the reward ad and the boost
            // request. This ties the reward to its boost.
            val groupId = AdIdGenerator.generateIdForAdGroupId()

            IntimacyExplanationDialog(context = this).apply {
                setTipListener(object : IntimacyExplanationDialog.TipListener {
                    override fun lookAds() {
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_CHAT_INTIMACY_LOOK_ADS_CLICK.value,
                            "other",
                            "userClick",
                            "亲密度说明弹框",
                            "聊天页亲密度说明弹框的看视频涨亲密按钮点击",
                            "聊天页亲密度说明弹框的看视频涨亲密按钮点击",
                            "",
                            "聊天页",
                            ""
                        )
                        // When the reward arrives, a boost is requested with the same group id.
                        // The result observer then re-fetches the details.
                        AdShowManager.showRewardAd(
                            this@RoleCenterActivity,
                            object : RewardAdStateDelegate(
                                adsViewModel,
                                AdTrigger.AI_INTIMACY_EXPLAIN.value,
                                groupId,
                                loadingDialog = loadingDialog,
                                handleRewardArrived = { viewModel.intimacyBoostByAd(aiAdConfigId, groupId) }
                            ) {},
                            false
                        )
                    }

                    override fun openVIP() {
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_CHAT_INTIMACY_VIP_CLICK.value,
                            "other",
                            "userClick",
                            "亲密度说明弹框",
                            "聊天页亲密度说明弹框的开通会员加速按钮点击",
                            "聊天页亲密度说明弹框的开通会员加速按钮点击",
                            "",
                            "聊天页",
                            ""
                        )

                        // Opening membership only starts the VIP screen. Nothing here refreshes
                        // the page on return.
                        startActivity(Intent(this@RoleCenterActivity, VipActivity::class.java))
                    }
                })
                show()
            }
        }

        // Style 2 is applied to the role name and all four tab labels once, when the click
        // handlers are set up.
        FontManager.applyFont(binding.name, 2)
        FontManager.applyFont(binding.tvTabInfo, 2)
        FontManager.applyFont(binding.tvTabIntimacy, 2)
        FontManager.applyFont(binding.tvTabAlbum, 2)
        FontManager.applyFont(binding.tvTabFriend, 2)
    }

    /**
     * Callers outside this activity register here to hear tab switches. Only the latest listener
     * is kept.
     */
    fun setOnTabSelectedListener(listener: (Int) -> Unit) {
        onTabSelectedListener = listener
    }

    private fun getOrCreateFragment(position: Int): Fragment {
        // Instances are cached per position, so a tab's fragment is built once per activity. An
        // unknown position builds an InfoFragment but is stored under its own key. After a
        // recreation, the fragment that the fragment manager restored under the tab's tag is used.
        return fragments.getOrPut(position) {
            (supportFragmentManager.findFragmentByTag(position.toString()) ?: when (position) {
                TAB_INFO -> InfoFragment.newInstance(aiAdConfigId)
                TAB_INTIMACY -> IntimacyFragment.newInstance(aiAdConfigId)
                TAB_ALBUM -> AlbumFragment.newInstance(aiAdConfigId)
                TAB_FRIEND -> FriendFragment.newInstance(aiAdConfigId)
                else -> InfoFragment.newInstance(aiAdConfigId)
            }).apply {
                // The callback is attached whether the fragment was just created or restored by
                // the fragment manager, because apply runs on either. A boost made inside the
                // fragment therefore refreshes this activity's header.
                if (this is IntimacyFragment) {
                    onIntimacyBoostSuccess = {
                        this@RoleCenterActivity.viewModel.getAiAdConfig(aiAdConfigId)
                    }
                }
            }
        }
    }

    /**
     * Public, and also called from the moments observer. It updates tab styles, finds or creates
     * the fragment, and swaps visibility in one transaction.
     */
    fun selectTab(position: Int) {
        if (position == TAB_FRIEND) viewModel.behaviorAdd(
            BehaviorTrigger.AI_ROLE_DETAILS_EVENT.value,
            "other",
            "userClick",
            "人物详情页",
            BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
            BehaviorTrigger.AI_ROLE_DETAILS_EVENT.desc,
            "切换至朋友圈-$aiAdConfigId-${aiDetailsData?.aiName}",
            "启动页",
            "",
        )

        // The behaviour event above is sent on every call for the friend tab, including a repeat.
        // Only the switching itself is skipped for a repeat.
        if (currentTab == position) return
        currentTab = position

        // Styles change before the transaction, so the tab bar updates even though the fragment
        // change is committed asynchronously.
        updateTabStyle(position)

        val fragment = getOrCreateFragment(position)
        val transaction = supportFragmentManager.beginTransaction()

        // Every added fragment, cached or restored, is hidden before the target is shown or
        // added. Fragments are reused rather than replaced, so each tab keeps its state across
        // switches. The tag is the tab position as text.
        supportFragmentManager.fragments.forEach {
            if (it.isAdded) transaction.hide(it)
        }

        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.frame, fragment, position.toString())
        }

        // A plain commit would throw if the state has already been saved, for example when a
        // result observer fires late. With this call the change may instead be lost if the
        // activity is later restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * All four tabs are first reset to grey with hidden indicators, then only the chosen one is
     * made white with its indicator shown. An unknown position leaves every tab grey.
     */
    private fun updateTabStyle(position: Int) {
        binding.tvTabInfo.setTextColor(ContextCompat.getColor(this, R.color.color_b2))
        binding.indicatorTabInfo.visibility = View.INVISIBLE

        binding.tvTabIntimacy.setTextColor(ContextCompat.getColor(this, R.color.color_b2))
        binding.indicatorTabIntimacy.visibility = View.INVISIBLE

        binding.tvTabAlbum.setTextColor(ContextCompat.getColor(this, R.color.color_b2))
        binding.indicatorTabAlbum.visibility = View.INVISIBLE

        binding.tvTabFriend.setTextColor(ContextCompat.getColor(this, R.color.color_b2))
        binding.indicatorTabFriend.visibility = View.INVISIBLE

        when (position) {
            TAB_INFO -> {
                binding.tvTabInfo.setTextColor(ContextCompat.getColor(this, R.color.white))
                binding.indicatorTabInfo.visibility = View.VISIBLE
            }

            TAB_INTIMACY -> {
                binding.tvTabIntimacy.setTextColor(ContextCompat.getColor(this, R.color.white))
                binding.indicatorTabIntimacy.visibility = View.VISIBLE
            }

            TAB_ALBUM -> {
                binding.tvTabAlbum.setTextColor(ContextCompat.getColor(this, R.color.white))
                binding.indicatorTabAlbum.visibility = View.VISIBLE
            }

            TAB_FRIEND -> {
                binding.tvTabFriend.setTextColor(ContextCompat.getColor(this, R.color.white))
                binding.indicatorTabFriend.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fills the header from the cached details. The background loads only for a non-empty URL.
     * Gender 0 shows the boy icon, and any other value, including null details, shows the girl
     * icon.
     */
    private fun setData() {
        binding.name.text = aiDetailsData?.aiName

        if (!TextUtils.isEmpty(aiDetailsData?.bgImg)) {
            GlideUtil.loadImage(
                this, aiDetailsData?.bgImg, binding.bgImg
            )
        }

        if (aiDetailsData?.gender == 0) {
            binding.gender.setImageResource(R.drawable.ic_gender_boy)
        } else {
            binding.gender.setImageResource(R.drawable.ic_gender_girl)
        }
    }

    /**
     * Draws the eight-stage ladder: eight stage titles and seven connectors between them. With
     * fewer than eight configured stages, or no config, the views are left unchanged.
     */
    private fun setIntimacyData(currentStageLevel: Int) {
        LogUtil.d(TAG, "setIntimacyData: $currentStageLevel")

        val stages = AppDataManager.getIntimacyConfigData()?.stages
        if (stages != null && stages.size >= 8) {
            LogUtil.d(TAG, "setIntimacyData111: $currentStageLevel")
            val tvStageTitles = listOf(
                binding.intimacyType1,
                binding.intimacyType2,
                binding.intimacyType3,
                binding.intimacyType4,
                binding.intimacyType5,
                binding.intimacyType6,
                binding.intimacyType7,
                binding.intimacyType8,
            )
            val progressBars =
                listOf<TextView>(
                    binding.progress1,
                    binding.progress2,
                    binding.progress3,
                    binding.progress4,
                    binding.progress5,
                    binding.progress6,
                    binding.progress7,
                )

            LogUtil.d(TAG, "setIntimacyData222: $currentStageLevel")
            for (i in 0 until 8) {
                tvStageTitles[i].text = stages[i]?.name
            }

            val colorStageReached = ContextCompat.getColor(this, R.color.white)
            val colorStageNotReached = ContextCompat.getColor(this, R.color.color_84)
            LogUtil.d(TAG, "setIntimacyData333: $currentStageLevel")
            // A title is white when its index is at or below the current level. At level 3, titles
            // 0 to 3 are white and titles 4 to 7 are grey.
            for (i in 0 until 8) {
                tvStageTitles[i].setTextColor(
                    if (i <= currentStageLevel) colorStageReached else colorStageNotReached
                )
            }
            LogUtil.d(TAG, "setIntimacyData444: $currentStageLevel")

            val colorProgressFilled = Color.parseColor("#9FAAD5")
            val colorProgressEmpty = ContextCompat.getColor(this, R.color.color_5)
            LogUtil.d(TAG, "setIntimacyData555: $currentStageLevel")
            // Connector i joins stage i to stage i+1 and is filled only when i is below the level.
            // At level 3, connectors 0 to 2 are filled and 3 to 6 are empty. At level 0, none are
            // filled.
            for (i in 0 until 7) {
                progressBars[i].setBackgroundColor(
                    if (i < currentStageLevel) colorProgressFilled else colorProgressEmpty
                )
            }
            LogUtil.d(TAG, "setIntimacyData666: $currentStageLevel")
        }
    }

    /**
     * Tapping while already on the friend tab does nothing: no dialog and no listener call. When
     * the tab is locked, the dialog opens without switching tabs.
     */
    private fun checkFriendUnlockAndSelect() {
        if (currentTab == TAB_FRIEND) return
        if (!friendMomentsUnlocked) {
            showUnlockFriendDialog()
            return
        }
        selectTab(TAB_FRIEND)
        onTabSelectedListener?.invoke(TAB_FRIEND)
    }

    private fun showAddHaremDialog() {
        // This id is used only on the VIP path. The dialog passes its own group id to lookAds and
        // completeLookAds, and those methods use that one.
        val groupId = AdIdGenerator.generateIdForAdGroupId()

        if (App.isVIP()) {
            viewModel.haremJoin(aiAdConfigId, groupId)
            return
        }

        // No ad count is passed, so the dialog's default count applies, unlike the moments and
        // palace dialogs.
        val dialog = TipDialog2(
            this,
            "是否加入后宫",
            "完成观看任务，即可加入后宫"
        )
        dialog.setTipListener(object : TipDialog2.TipListener {
            // Each reward that arrives tells the dialog through lookAdsAdd. The dialog decides
            // when enough ads are done and then calls completeLookAds.
            override fun lookAds(groupId: String) {
                AdShowManager.showRewardAd(
                    this@RoleCenterActivity,
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_ROLE_CENTER_ADD_HAREM_UNLOCK.value,
                        groupId,
                        loadingDialog = loadingDialog,
                        handleRewardArrived = { dialog.lookAdsAdd() }) {
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            isRewardArrived()
                        }
                    },
                    false
                )
            }

            // Called back by the dialog once the ad task is complete. The join result is handled
            // by haremJoinResult.
            override fun completeLookAds(groupId: String) {
                viewModel.haremJoin(aiAdConfigId, groupId)
            }

            override fun close() {}

            // Fills the dialog's bottom container with a native ad under the shared
            // bottom-of-dialog trigger.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    this@RoleCenterActivity,
                    nativeAdView!!,
                    object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                    ) {},
                    false
                )
            }
        })
        dialog.show()
    }

    /**
     * VIP users unlock at once. Everyone else gets a dialog whose required ad count comes from the
     * "MOMENTS" unlock config, or 1 if the config is missing.
     */
    private fun showUnlockFriendDialog() {
        val groupId = AdIdGenerator.generateIdForAdGroupId()

        if (App.isVIP()) {
            viewModel.momentsUnlock(aiAdConfigId, groupId)
            return
        }

        val adCount =
            AppDataManager.getUnlockConfigByCode("MOMENTS")?.adCount ?: 1
        val dialog = TipDialog2(
            this,
            "是否解锁朋友圈",
            "完成观看任务，即可解锁朋友圈",
            adCount
        )
        dialog.setTipListener(object : TipDialog2.TipListener {
            override fun lookAds(groupId: String) {
                AdShowManager.showRewardAd(
                    this@RoleCenterActivity,
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_ROLE_CENTER_FRIEND_UNLOCK.value,
                        groupId,
                        loadingDialog = loadingDialog,
                        handleRewardArrived = {
                            viewModel.behaviorAdd(
                                BehaviorTrigger.AI_FRIEND_EVENT.value,
                                "other",
                                "userClick",
                                "精选页",
                                BehaviorTrigger.AI_FRIEND_EVENT.desc,
                                BehaviorTrigger.AI_FRIEND_EVENT.desc,
                                "朋友圈解锁成功${aiAdConfigId}-${aiDetailsData?.aiName}",
                                "启动页",
                                "",
                            )
                            dialog.lookAdsAdd()
                        }) {
                        // After every close of this ad, the drainage dialog is shown. A failure
                        // event is logged when no reward arrived.
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)

                            showDrainageDialog()

                            if (!isRewardArrived()) {
                                viewModel.behaviorAdd(
                                    BehaviorTrigger.AI_FRIEND_EVENT.value,
                                    "other",
                                    "userClick",
                                    "精选页",
                                    BehaviorTrigger.AI_FRIEND_EVENT.desc,
                                    BehaviorTrigger.AI_FRIEND_EVENT.desc,
                                    "朋友圈解锁失败${aiAdConfigId}-${aiDetailsData?.aiName}",
                                    "启动页",
                                    "",
                                )
                            }
                        }
                    },
                    false
                )
            }

            override fun completeLookAds(groupId: String) {
                // Unlocking with the dialog's group id leads to momentsUnlockResult, which
                // re-fetches lock state.
                viewModel.momentsUnlock(aiAdConfigId, groupId)
            }

            override fun close() {}

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    this@RoleCenterActivity,
                    nativeAdView!!,
                    object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                    ) {},
                    false
                )
            }
        })
        dialog.show()
    }

    /**
     * Reached only when the join check says the harem needs expanding. The ad count comes from the
     * "HAREM_EXPAND" config, or 1 if it is missing.
     */
    private fun showAddPalaceDialog() {
        val groupId = AdIdGenerator.generateIdForAdGroupId()

        if (App.isVIP()) {
            viewModel.haremExpand(groupId)
            return
        }

        val adCount = AppDataManager.getUnlockConfigByCode("HAREM_EXPAND")?.adCount ?: 1
        val dialog = TipDialog2(
            this,
            "是否增加宫殿",
            "完成视频任务，即可扩建宫殿",
            adCount
        )
        dialog.setTipListener(object : TipDialog2.TipListener {
            override fun lookAds(groupId: String) {
                AdShowManager.showRewardAd(
                    this@RoleCenterActivity,
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_ROLE_CENTER_ADD_PALACE_UNLOCK.value,
                        groupId,
                        loadingDialog = loadingDialog,
                        handleRewardArrived = { dialog.lookAdsAdd() }) {},
                    false
                )
            }

            override fun completeLookAds(groupId: String) {
                // The expansion result observer then opens the join dialog, continuing the join
                // flow.
                viewModel.haremExpand(groupId)
            }

            override fun close() {}

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    this@RoleCenterActivity,
                    nativeAdView!!,
                    object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                    ) {},
                    false
                )
            }
        })
        dialog.show()
    }

    private fun showMoreDialog() {
        val dialog = RoleMoreDialog(
            context = this,
        )
        dialog.setTipListener(object : RoleMoreDialog.TipListener {
            override fun share() {
                // The share text starts with the role name, or "TA" when the details are missing.
                // It adds the introduction on a new line only when the introduction is non-empty,
                // then ends with a fixed signature line.
                val shareInfo = buildString {
                    val roleName = aiDetailsData?.aiName ?: "TA"
                    append("来和我一起跟${roleName}聊天吧！")

                    if (!TextUtils.isEmpty(aiDetailsData?.introduction)) {
                        append("\n")
                        append("${aiDetailsData?.introduction}")
                    }

                    append("\n——来自「AI聊天」")
                }

                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, shareInfo)
                    putExtra(Intent.EXTRA_SUBJECT, "推荐一个超有趣的AI角色")
                }
                // Wrapping the send intent in a chooser lets the user pick the target app each
                // time.
                startActivity(Intent.createChooser(shareIntent, "分享到"))
            }

            override fun report() {
                // Reporting opens online customer service instead of submitting anything from this
                // screen.
                CustomerUtils.onLineCustomer(this@RoleCenterActivity)
            }

            override fun feedback() {
                FeedbackDialog(this@RoleCenterActivity).apply {
                    setTipListener(object : FeedbackDialog.TipListener {
                        override fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?) {
                            // The three dialog fields are sent as text. The result observer only
                            // shows a success toast.
                            viewModel.submitUserFeedback(
                                peopleStr.toString(),
                                sceneStr.toString(),
                                halloffameStr.toString()
                            )
                        }

                        override fun close() {}
                    })
                }.show()
            }

            override fun close() {}
        })
        dialog.show()
    }

    /**
     * Unlike the other unlock flows, there is no tip dialog here: non-VIP users go straight to one
     * reward ad. The VIP path sends an empty group id, and the ad path sends the ad's own group
     * id.
     */
    private fun showUnlockDialog() {
        if (App.isVIP()) {
            viewModel.contentAiAdUnlockDetailAdd(
                aiAdConfigId,
                "unlock",
                "",
                "featured"
            )
            return
        }

        val groupId = AdIdGenerator.generateIdForAdGroupId()
        AdShowManager.showRewardAd(
            this,
            object : RewardAdStateDelegate(
                adsViewModel,
                AdTrigger.AI_SELECT_FIRST_UNLOCK.value,
                groupId,
                false,
                1,
                loadingDialog = loadingDialog,
                handleRewardArrived = {
                    viewModel.contentAiAdUnlockDetailAdd(
                        aiAdConfigId,
                        "unlock",
                        groupId,
                        "featured"
                    )
                }
            ) {}, false
        )
    }
}
