/*
 * Shows a paged grid of slots from the view model, with a row of page dots and a muted, looping
 * background video. Three buttons start flows: one expands the palace, one loads a role list and
 * opens a picker, and one opens SleepActivity. VIP users call haremExpand or haremJoin at once.
 * Others first get a TipDialog2 whose reward-ad callbacks end in completeLookAds, and that
 * callback makes the same call with the dialog's group id. Result observers push slots into the
 * pager adapter, and a join result asks for a fresh overview. Most user steps are logged through
 * behaviorAdd.
 */
package com.torrara.archive.ui.fragment.harem

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.cssky.adadapter.model.AdEcpmInfo
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.common.utils.FontManager
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.databinding.FragmentHaremBinding
import com.torrara.archive.ui.activity.role.SleepActivity
import com.torrara.archive.ui.adapter.harem.HaremPagerAdapter
import com.torrara.archive.ui.dialog.TipDialog2
import com.torrara.archive.ui.dialog.harem.AddRoleToHaremDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.harem.HaremViewModel

class HaremFragment : BaseFragment<FragmentHaremBinding, HaremViewModel>() {


    /**
     * Read from App once, on first use, and then cached. It is passed to every reward and native
     * ad delegate built in this fragment.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }
    /**
     * Each setupViewPager call creates a new adapter, so a new view starts with an empty slot list
     * until the first overview result arrives.
     */
    private lateinit var pagerAdapter: HaremPagerAdapter
    /**
     * This is null before setupVideoPlayer runs, after onDestroyView, and after a playback error.
     * Every use goes through a safe call, so lifecycle handlers do nothing while it is null.
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Holds the page count the dots were last built for. Dots are rebuilt only when the adapter's
     * count differs. For example, going from 1 page to 2 rebuilds them, while 2 to 2 leaves them
     * alone and keeps the current highlight.
     */
    private var lastPageCount = 0

    override fun getViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentHaremBinding {
        return FragmentHaremBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass() = HaremViewModel::class.java

    /**
     * Every observer is registered with the fragment itself as lifecycle owner. The expand and
     * overview observers share the same page-count check before touching the dots.
     */
    override fun initObserver() {
        super.initObserver()
        with(viewModel) {
            // An expand result carries the full slot list, so the grid is replaced rather than
            // appended to.
            haremExpandResult.observe(this@HaremFragment) { data ->
                pagerAdapter.setData(data.slots)

                val currentPageCount = pagerAdapter.pageCount
                // A rebuild always highlights the first dot, even if the pager is showing a later
                // page.
                if (lastPageCount != currentPageCount) {
                    lastPageCount = currentPageCount
                    initIndicator(currentPageCount)
                }
                // The success toast shows on every emission, whether or not the page count
                // changed.
                ToastUtil.showMessage("宫殿扩建成功")

            }
            // This is the main source of grid data. It fires for the first load in initData and
            // again after each successful join.
            haremOverviewResult.observe(this@HaremFragment) { data ->
                LogUtil.d("HaremFragment", "haremOverviewResult: $data")
                pagerAdapter.setData(data.slots)
                val currentPageCount = pagerAdapter.pageCount
                if (lastPageCount != currentPageCount) {
                    lastPageCount = currentPageCount
                    initIndicator(currentPageCount)
                }

            }
            // Each list emission builds and shows a new picker dialog. Picking a role logs the
            // pick and passes the role id and the picker to showAddRoleDialog, so the picker can
            // be dismissed once the join is sent.
            intimacyListResult.observe(this@HaremFragment) { data ->
                LogUtil.d("HaremFragment", "intimacyListResult: $data")
                val addRoleToHaremDialog = AddRoleToHaremDialog(
                    mContext, data!!
                )
                addRoleToHaremDialog.setTipListener(object : AddRoleToHaremDialog.TipListener {
                    override fun onItemClick(view: View, position: Int, dataBean: AIDetailsData?) {
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_HAREM_EVENT.value,
                            "other",
                            "userClick",
                            "后宫页",
                            BehaviorTrigger.AI_HAREM_EVENT.desc,
                            BehaviorTrigger.AI_HAREM_EVENT.desc,
                            "入宫-选中角色-${dataBean?.id}-${dataBean?.aiName}",
                            "启动页",
                            ""
                        )
                        // If the picked item or its id is null, toString on the null receiver
                        // passes the text "null" as the role id.
                        showAddRoleDialog(dataBean?.id.toString(), addRoleToHaremDialog)
                    }
                })
                addRoleToHaremDialog.show()
                // Logged after show, so this event records the picker being displayed.
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_HAREM_EVENT.value,
                    "other",
                    "userInto",
                    "后宫页",
                    BehaviorTrigger.AI_HAREM_EVENT.desc,
                    BehaviorTrigger.AI_HAREM_EVENT.desc,
                    "入宫-选角展示",
                    "启动页",
                    ""
                )
            }

            // After a join, the grid is not updated from this result directly. Instead,
            // haremOverview is requested and the new slots arrive through haremOverviewResult.
            haremJoinResult.observe(this@HaremFragment) { data ->
                LogUtil.d("HaremFragment", "haremJoinResult: $data")
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_HAREM_EVENT.value,
                    "other",
                    "other",
                    "后宫页",
                    BehaviorTrigger.AI_HAREM_EVENT.desc,
                    BehaviorTrigger.AI_HAREM_EVENT.desc,
                    "入宫-解锁成功",
                    "启动页",
                    ""
                )
                viewModel.haremOverview()
                ToastUtil.showMessage("加入后宫成功")
            }
        }

    }

    /**
     * The order is: player, then pager, then the overview request, then the page-view log and the
     * title font.
     */
    override fun initData() {
        super.initData()
        setupVideoPlayer()
        // pagerAdapter is lateinit. It must be assigned before any result observer runs, or
        // setData throws. A new view has no dots yet, so the next result builds them.
        lastPageCount = 0
        setupViewPager()
        // The reply lands in the haremOverviewResult observer, which fills the pager and builds
        // the dots.
        viewModel.haremOverview()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_HAREM_EVENT.value,
            "other",
            "userInto",
            "后宫页",
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            "后宫页面展示",
            "启动页",
            ""
        )
        FontManager.applyFont(binding.title,  2)

    }

    /**
     * Each button logs its click through behaviorAdd before doing its work.
     */
    override fun initClick() {
        super.initClick()
        binding.addPalace.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HAREM_EVENT.value,
                "other",
                "userClick",
                "后宫页",
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                "点击扩建按钮",
                "启动页",
                ""
            )
            // The VIP check and ad gating happen inside showAddPalaceDialog, not here.
            showAddPalaceDialog()
        }
        binding.addRole.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HAREM_EVENT.value,
                "other",
                "userClick",
                "后宫页",
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                "点击入宫按钮",
                "启动页",
                ""
            )
            // The gender comes from stored preferences and defaults to 0 when none is saved. The
            // response opens the picker through intimacyListResult.
            viewModel.intimacyList(
                "",
                SpUtil.getInt(mContext,"GENDER",0)
            )
        }
        binding.sleep.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HAREM_EVENT.value,
                "other",
                "userClick",
                "后宫页",
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                "点击哄睡按钮",
                "启动页",
                ""
            )
            // Started from the host activity with a plain intent; no result is read back.
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    SleepActivity::class.java
                )
            )
        }
    }

    /**
     * The adapter starts with an empty list. The page callback only moves the dot highlight;
     * building the dots is left to the result observers.
     */
    private fun setupViewPager() {

        pagerAdapter = HaremPagerAdapter(
            mContext,
            emptyList(),
            6
        )
        // The adapter is attached before any data arrives, so the pager shows no pages until
        // setData is called.
        binding.viewPager.adapter = pagerAdapter
        // 设置预加载页数
        binding.viewPager.offscreenPageLimit = 1
        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // If no dots were built because there are 0 or 1 pages, updateIndicator loops over
                // no children and does nothing.
                updateIndicator(position)
            }
        })

    }

    /**
     * 设置视频播放器
     */
    private fun setupVideoPlayer() {
        // 初始化ExoPlayer
        exoPlayer = ExoPlayer.Builder(mContext).build().apply {
            val mediaItem = MediaItem
                .fromUri("asset:///bg_harem_video.mp4")

            setMediaItem(mediaItem)
            // With repeat-all and a single item, the clip loops forever.
            repeatMode = Player.REPEAT_MODE_ALL
            playWhenReady = true

            // Volume 0 keeps the background clip silent without changing audio focus code
            // elsewhere.
            volume = 0f

            // On error, the player is released, the field is cleared, and the view is detached and
            // hidden. After that, the resume, pause and hidden handlers do nothing because the
            // field is null.
            addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    LogUtil.e(
                        "HaremFragment",
                        "Video playback error: ${error.message}"
                    )
                    exoPlayer?.stop()
                    exoPlayer?.release()
                    exoPlayer = null
                    binding.videoView.setPlayer(null)
                    // 隐藏视频视图
                    binding.videoView.visibility = View.GONE
                }
            })

            // Prepare starts loading. Because playWhenReady is already true, playback begins as
            // soon as the media is ready.
            prepare()
        }

        // 将ExoPlayer绑定到PlayerView
        binding.videoView.setPlayer(exoPlayer)

    }

    /**
     * Releasing here ties the player to the view's lifetime. Clearing the field makes later
     * lifecycle calls do nothing until a new player is built.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        exoPlayer?.stop()
        exoPlayer?.release()
        exoPlayer = null
    }

    override fun onResume() {
        super.onResume()
        // Resumes the clip when the fragment comes back to the foreground.
        exoPlayer?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        // Stops playback while the fragment is not in the foreground, without releasing the
        // player.
        exoPlayer?.playWhenReady = false
    }

    /**
     * Covers show and hide fragment transactions, where onPause and onResume are not called.
     * Playback follows visibility.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            exoPlayer?.playWhenReady = false
        } else {
            exoPlayer?.playWhenReady = true
        }
    }

    /**
     * 初始化指示器
     */
    private fun initIndicator(pageCount: Int) {
        // Old dots are cleared first so a rebuild never adds to the previous row.
        binding.indicatorLayout.removeAllViews()

        // With 0 or 1 page, the row stays empty.
        if (pageCount <= 1) return

        // For example, pageCount 3 adds three square dots sized by dp_8 with dp_4 on each side,
        // and only the first uses the selected shape.
        for (i in 0 until pageCount) {
            val indicator = ImageView(mContext)
            val size = resources.getDimensionPixelSize(R.dimen.dp_8)
            val margin = resources.getDimensionPixelSize(R.dimen.dp_4)

            val params = LinearLayout.LayoutParams(size, size)
            params.setMargins(margin, 0, margin, 0)
            indicator.layoutParams = params

            indicator.setImageResource(
                if (i == 0) R.drawable.shape_indicator_selected
                else R.drawable.shape_indicator_normal
            )
            binding.indicatorLayout.addView(indicator)
        }
    }

    /**
     * 更新指示器
     */
    private fun updateIndicator(currentPage: Int) {
        // The cast holds because initIndicator adds only ImageViews to this layout. For example,
        // currentPage 2 with three dots selects the third dot and resets the other two.
        for (i in 0 until binding.indicatorLayout.childCount) {
            val indicator = binding.indicatorLayout.getChildAt(i) as ImageView
            indicator.setImageResource(
                if (i == currentPage) R.drawable.shape_indicator_selected
                else R.drawable.shape_indicator_normal
            )
        }
    }
    /**
     * VIP users expand at once. Others get a TipDialog2 whose needed ad count comes from the
     * HAREM_EXPAND unlock config, falling back to 1 when the config or its count is missing.
     */
    private fun showAddPalaceDialog() {
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        if (App.isVIP()) {
            viewModel.haremExpand(adGroupId)
        } else {

            val dialog = TipDialog2(
                mContext,
                "是否增加宫殿",
                "完成视频任务，即可扩建宫殿",
                AppDataManager.getUnlockConfigByCode("HAREM_EXPAND")?.adCount ?: 1
            )
            dialog.setTipListener(object : TipDialog2.TipListener {
                override fun close() {
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_HAREM_EVENT.value,
                        "other",
                        "userClose",
                        "后宫页",
                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                        "扩建宫殿-点击关闭",
                        "启动页",
                        ""
                    )
                }

                // Logs the click, then plays a reward ad tied to the group id the dialog supplies.
                override fun lookAds(groupId: String) {
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_HAREM_EVENT.value,
                        "other",
                        "userClick",
                        "后宫页",
                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                        "扩建宫殿-点击观看广告",
                        "启动页",
                        ""
                    )
                    // On reward, the success is logged and dialog.lookAdsAdd is called.
                    // Auto-loading of the next ad is turned off for this show.
                    AdShowManager.showRewardAd(
                        requireActivity(),
                        object : RewardAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_ADD_PALACE_UNLOCK.value,
                            groupId,
                            loadingDialog = (activity as BaseActivity<*, *>).loadingDialog,
                            handleRewardArrived = { success ->
                                viewModel.behaviorAdd(
                                    BehaviorTrigger.AI_HAREM_EVENT.value,
                                    "other",
                                    "other",
                                    "后宫页",
                                    BehaviorTrigger.AI_HAREM_EVENT.desc,
                                    BehaviorTrigger.AI_HAREM_EVENT.desc,
                                    "扩建宫殿-解锁成功",
                                    "启动页",
                                    ""
                                )
                                dialog.lookAdsAdd()
                            }) {
                            // super runs first. The failure event is logged only when the ad
                            // closes without the reward having arrived, for example when the user
                            // quits early.
                            override fun onAdClose(
                                adEcpmInfo: AdEcpmInfo?, transId: String?
                            ) {
                                super.onAdClose(adEcpmInfo, transId)
                                if (!isRewardArrived()) {
                                    viewModel.behaviorAdd(
                                        BehaviorTrigger.AI_HAREM_EVENT.value,
                                        "other",
                                        "other",
                                        "后宫页",
                                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                                        "扩建宫殿-解锁失败",
                                        "启动页",
                                        ""
                                    )
                                }

                            }
                        },
                        autoLoadNextAd = false
                    )

                }

                override fun completeLookAds(groupId: String) {
                    // Uses the group id handed back by the dialog. adGroupId is used only on
                    // the VIP path.
                    viewModel.haremExpand(
                        groupId
                    )
                }

                // Fills the dialog's frame with a native ad under its own bottom-dialog trigger,
                // separate from the reward trigger.
                override fun showNativeAdView(nativeAdView: FrameLayout?) {
                    AdShowManager.showNativeAd(
                        requireActivity(),
                        nativeAdView!!,
                        object : NativeAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                        ) {},
                        autoLoadNextAd = false
                    )
                }

            })

            dialog.show()
            // Logged after show, recording that the expand dialog was displayed.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HAREM_EVENT.value,
                "other",
                "userInto",
                "后宫页",
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                "扩建宫殿弹窗展示",
                "启动页",
                ""
            )
        }
    }

    /**
     * Public, and called from the picker's item click. VIP users send the join and close the
     * picker at once. Others get a TipDialog2 built without an ad count.
     */
    fun showAddRoleDialog(
        roleId: String, addRoleToHaremDialog: AddRoleToHaremDialog
    ) {
        // On the VIP path, this generated id is the one sent with the join.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        if (App.isVIP()) {
            viewModel.haremJoin(roleId, adGroupId)
            addRoleToHaremDialog.dismiss()
        } else {
            val dialog = TipDialog2(
                mContext, "是否加入后宫", "完成观看任务，即可加入后宫"
            )
            dialog.setTipListener(object : TipDialog2.TipListener {
                override fun close() {
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_HAREM_EVENT.value,
                        "other",
                        "userClose",
                        "后宫页",
                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                        "入宫-关闭",
                        "启动页",
                        ""
                    )
                }

                // Unlike the expand flow, no click event is logged here. The reward callback only
                // calls lookAdsAdd on the dialog.
                override fun lookAds(groupId: String) {
                    AdShowManager.showRewardAd(
                        requireActivity(),
                        object : RewardAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_ADD_HAREM_UNLOCK.value,
                            groupId,
                            loadingDialog = (activity as BaseActivity<*, *>).loadingDialog,
                            handleRewardArrived = { success ->
                                dialog.lookAdsAdd()
                            }) {
                            // As in the expand flow, a failure event is recorded only when the ad
                            // closes without a reward.
                            override fun onAdClose(
                                adEcpmInfo: AdEcpmInfo?, transId: String?
                            ) {
                                super.onAdClose(adEcpmInfo, transId)
                                if (!isRewardArrived()) {
                                    viewModel.behaviorAdd(
                                        BehaviorTrigger.AI_HAREM_EVENT.value,
                                        "other",
                                        "other",
                                        "后宫页",
                                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                                        "入宫-解锁失败",
                                        "启动页",
                                        ""
                                    )
                                }

                            }
                        },
                        autoLoadNextAd = false
                    )
                }

                // Joins with the dialog's group id and closes the picker. The result comes back
                // through haremJoinResult, which refreshes the overview.
                override fun completeLookAds(groupId: String) {
                    viewModel.haremJoin(
                        roleId, groupId
                    )
                    addRoleToHaremDialog.dismiss()
                }

                // Same native ad fill as in the expand dialog, using the same bottom-dialog
                // trigger.
                override fun showNativeAdView(nativeAdView: FrameLayout?) {
                    AdShowManager.showNativeAd(
                        requireActivity(),
                        nativeAdView!!,
                        object : NativeAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                        ) {},
                        autoLoadNextAd = false
                    )
                }

            })
            dialog.show()
            // Logged after show, recording that the join dialog was displayed.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HAREM_EVENT.value,
                "other",
                "userInto",
                "后宫页",
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                "入宫-展示",
                "启动页",
                ""
            )
        }
    }
}
