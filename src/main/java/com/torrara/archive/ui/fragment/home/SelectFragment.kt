/*
 * Shows a horizontally snapping carousel of featured roles and turns a button press into either
 * opening a chat with the centred role or a reward-ad unlock first. initData builds the list, snap
 * helper and scroll listener, then requests the featured list; initObserver reacts to the list and
 * to the two unlock results. recordsData and isSpecialCenter are shared state: the scroll
 * listener, card clicks and list loads update them, and the button and observers read them. A
 * press asks whether the role is unlocked; if not, a reward ad runs, its reward records the
 * unlock, and a successful unlock result opens the chat.
 */
package com.torrara.archive.ui.fragment.home

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.App
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.user.RoleListData
import com.torrara.archive.databinding.FragmentHomeSelectBinding
import com.torrara.archive.ui.activity.MainActivity
import com.torrara.archive.ui.activity.chat.GroupPhotoActivity
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.activity.role.RoleCenterActivity
import com.torrara.archive.ui.adapter.home.HomeCardAdapter
import com.torrara.archive.viewmodel.home.HomeViewModel
import com.torrara.archive.viewmodel.ads.AdsViewModel

class SelectFragment : BaseFragment<FragmentHomeSelectBinding, HomeViewModel>() {
    private val TAG = "HomeFragment"
    private val pageNo = 1
    private val pageSize = 10
    
    // 特殊中心卡片状态
    private var isSpecialCenter: Boolean = false
    
    /**
     * Created in initData. initClick registers listeners on it and the list observer fills it, so
     * initData has to run before either of them touches it.
     */
    private lateinit var cardAdapter: HomeCardAdapter
    /**
     * Once attached, flings come to rest with a card centred, so the idle check in the scroll
     * listener usually finds a card already in the middle.
     */
    private var snapHelper: LinearSnapHelper? = null

    /**
     * The role the button acts on. It is set to the first item of each load, to the centred card
     * when scrolling stops, and by onCardClicked. The chat launches and the reward callback read
     * it.
     */
    private var recordsData: RoleListData? = null

    private var showFeedback: Int = 0

    // 广告模型
    private val adsViewModel: AdsViewModel by lazy {
        // Resolved on first use from the application-wide instance, so the ad delegate shares that
        // view model with the rest of the app.
        App.adsViewModel
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentHomeSelectBinding {
        return FragmentHomeSelectBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Each non-empty result resets the selection to the first card. An empty list leaves the
        // adapter, the selection and the scroll position unchanged.
        viewModel.recommendFeaturedResult.observe(this) { list ->
            LogUtil.d(TAG, "recommendFeaturedResult: $list")
            if (list.isNotEmpty()) {
                recordsData = list[0]
                isSpecialCenter = false

                // The whole list is replaced, so a full data-set change is signalled rather than
                // item ranges.
                cardAdapter.setData(list)
                cardAdapter.notifyDataSetChanged()
                // Returns to the first card, as on the first load, even when the list was scrolled.
                binding.cardRecyclerView.scrollToPosition(0)

                // 默认居中第零张
                binding.cardRecyclerView.post {
                    // Posted so that it runs after the scroll to position 0 has been laid out. Run
                    // straight away, findViewByPosition could return null and snapToCenter would
                    // return without scrolling.
                    snapToCenter(0)
                }

                // 记录AI首页曝光行为
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_HOME_EXPOSURE.value,
                    "other",
                    "other",
                    "精选页",
                    "首页图片曝光",
                    "",
                    "",
                    "启动页", // 操作区域：启动页
                    ""
                )
            }
        }

        // This is the answer to the button's unlock query. A VIP user goes straight to chat
        // whatever the result; otherwise a false result starts the reward-ad flow.
        viewModel.aiAdUnlockDetailIsUnlockedResult.observe(this) { isUnlocked ->
            LogUtil.d(TAG, "aiAdUnlockDetailIsUnlockedResult: $isUnlocked")
            if (isUnlocked || App.isVIP()) {
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        MainChatActivity::class.java
                    )
                        .putExtra(
                            "aiAdConfigId",
                            recordsData?.aiId.toString()
                        )
                )
            } else {
                showUnlockDialog()
            }
        }

        // Fires after the reward callback's unlock request. Only success opens the chat; a failed
        // add does nothing further here.
        viewModel.contentAiAdUnlockDetailAddResult.observe(this) { success ->
            LogUtil.d(TAG, "contentAiAdUnlockDetailAddResult: $success")
            if(success) {
                // 记录精选解锁弹窗解锁成功行为
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_SELECT_ADS_DIALOG_UNLOCK.value,
                    "other",
                    "other",
                    "精选解锁弹窗",
                    "解锁成功",
                    "",
                    "",
                    "首页",
                    ""
                )
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        MainChatActivity::class.java
                    )
                        .putExtra(
                            "aiAdConfigId",
                            recordsData?.aiId.toString()
                        )
                )
            }
        }
    }

    /**
     * Sets up the carousel before requesting data, so the adapter and layout manager exist by the
     * time the first result reaches the observer.
     */
    override fun initData() {
        super.initData()

        // 初始化卡片适配器
        cardAdapter = HomeCardAdapter(mContext)
        // Horizontal and not reversed, so adapter position 0 is the leftmost card and the child
        // left and right edges used below grow with position.
        val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        binding.cardRecyclerView.apply {
            this.layoutManager = layoutManager
            adapter = cardAdapter
        }

        // 添加 SnapHelper 实现居中对齐
        snapHelper = LinearSnapHelper()
        snapHelper?.attachToRecyclerView(binding.cardRecyclerView)
        
        // 添加滚动监听器，监听滚动结束时的居中卡片
        binding.cardRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the resting state updates the selection, so cards passing through the
                // middle during a fling never become recordsData.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止时，检查当前居中的卡片
                    val centerPosition = findCenterCardPosition()
                    // Guards against the -1 that findCenterCardPosition returns when no child is
                    // attached, and against positions past the adapter's count.
                    if (centerPosition >= 0 && centerPosition < cardAdapter.itemCount) {
                        val centerData = cardAdapter.getItem(centerPosition)
                        // An adapter item of null marks the special card. recordsData keeps the
                        // previous role in that case, which is why the button checks
                        // isSpecialCenter before it looks at recordsData.
                        if (centerData != null) {
                            recordsData = centerData
                            isSpecialCenter = false
                        } else {
                            isSpecialCenter = true
                        }
                    }
                }
            }
        })

        // 调用接口获取推荐首页数据
        viewModel.recommendFeatured(SpUtil.getInt(mContext, "GENDER", 0))

        // 记录AI精选页曝光行为
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_SELECT_SHOW.value,
            "other",
            "userInto",
            "精选页",
            "精选页展示",
            "",
            "",
            "启动页", // 操作区域：启动页
            ""
        )
    }

    override fun initClick() {
        super.initClick()
        // Checks run in order: the special card shows the drainage dialog, a missing role does
        // nothing, and otherwise two events are logged and the unlock query is sent.
        binding.button.setOnClickListener {
            // 特殊中心卡片无法操作
            if (isSpecialCenter) {
                (mContext as BaseActivity<*, *>).showDrainageDialog()
                return@setOnClickListener
            }
            // No role until the list has loaded.
            if (recordsData == null) return@setOnClickListener

            // 记录点击AI精选页按钮（开启互动）行为
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HOME_BUTTON_CLICK.value,
                "other",
                "userClick",
                "精选页",
                "开启互动按钮点击",
                "",
                "${recordsData?.aiId}-${recordsData?.aiName}",
                "启动页", // 操作区域：启动页
                ""
            )
            // 记录点击统计
            viewModel.contentAiAdClickStatAdd(recordsData?.aiId.toString(), "featured")
            // Fire-and-forget. The result arrives through the aiAdUnlockDetailIsUnlockedResult
            // observer, which either opens the chat or shows the unlock ad.
            viewModel.contentAiAdUnlockDetailIsUnlocked(recordsData?.aiId.toString())
        }

        // 卡片点击事件
        cardAdapter.setOnItemClickListener(object : HomeCardAdapter.OnCardItemClickListener {
            // Tapping an off-centre card only scrolls it to the middle, so a second tap is needed
            // to select it. If the card's view isn't attached, both branches do nothing.
            override fun onCardClick(position: Int, data: RoleListData) {
                // 点击居中卡片时记录当前卡片数据
                if (isCenterCard(position)) {
                    onCardClicked(data)
                } else {
                    // 非居中卡片先滚动到中心
                    snapToCenter(position)
                }
            }

            // Opens the role centre for this card's role, whether or not it is centred, with tab
            // index 2 passed as an extra.
            override fun onAlbumClick(position: Int, data: RoleListData) {
                //记录AI操作行为
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "精选页",
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.desc,
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.desc,
                    "点击私密相册-${data.aiId}-${data.aiName}",
                    "启动页", // 操作区域：启动页
                    ""
                )
                // 点击私密相册，跳转到角色详情页面
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        RoleCenterActivity::class.java
                    )
                        .putExtra("aiAdConfigId", data.aiId.toString())
                        .putExtra("extra_tab_position", 2)
                )
            }

            override fun onHaremClick(position: Int, data: RoleListData) {
                //记录AI操作行为
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "精选页",
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.desc,
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.desc,
                    "点击加入后宫-${data.aiId}-${data.aiName}",
                    "启动页", // 操作区域：启动页
                    ""
                )
                // 点击加入后宫，切换到后宫页面
                val activity = requireActivity()
                // Only a MainActivity host can switch tabs. Under any other host the tap only logs
                // the behaviour event.
                if (activity is MainActivity) {
                    activity.switchToHaremFragment()
                }
            }

            // Same as the album tap but with tab index 3 as the extra.
            override fun onFriendClick(position: Int, data: RoleListData) {
                //记录AI操作行为
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "精选页",
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.desc,
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.desc,
                    "点击朋友圈-${data.aiId}-${data.aiName}",
                    "启动页", // 操作区域：启动页
                    ""
                )
                // 点击朋友圈，跳转到角色详情页面
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        RoleCenterActivity::class.java
                    )
                        .putExtra("aiAdConfigId", data.aiId.toString())
                        .putExtra("extra_tab_position", 3)
                )
            }

            override fun onCameraClick(position: Int, data: RoleListData) {
                //记录AI操作行为
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "精选页",
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.desc,
                    BehaviorTrigger.AI_SELECT_CARD_EVENT.desc,
                    "点击合照-${data.aiId}-${data.aiName}",
                    "启动页", // 操作区域：启动页
                    ""
                )
                // 点击合照，跳转到合照页面
                val intent = Intent(
                    requireActivity(),
                    GroupPhotoActivity::class.java
                )
                // Unlike the other card actions, this launch carries no role id.
                requireActivity().startActivity(intent)
            }
            
            // This is the special card's own tap path, which shows the same dialog the button
            // shows when that card is centred.
            override fun onSpecialClick(position: Int) {
                // 特殊中心卡片点击事件
                (mContext as BaseActivity<*, *>).showDrainageDialog()
            }
        })
    }

    /**
     * Repeats the initial request with the stored gender, defaulting to 0. The observer then
     * resets the carousel to its first card.
     */
    fun refresh() {
        // 调用接口获取推荐首页数据
        viewModel.recommendFeatured(SpUtil.getInt(mContext, "GENDER", 0))
    }

    /**
     * 卡片点击事件处理
     */
    private fun onCardClicked(recordsData: RoleListData?) {
        LogUtil.d(TAG, "onCardClicked: ${recordsData?.aiName}")
        // Only the selection changes: tapping the centred card opens nothing, and the button still
        // has to be pressed.
        this.recordsData = recordsData

    }

    /**
     * 查找居中卡片的位置
     */
    private fun findCenterCardPosition(): Int {
        // The cast holds because initData installs a LinearLayoutManager on this list.
        val layoutManager = binding.cardRecyclerView.layoutManager as LinearLayoutManager
        val centerX = binding.cardRecyclerView.width / 2
        var minDistance = Int.MAX_VALUE
        var centerPosition = -1
        
        // Only attached children are scanned, and the one whose midpoint is nearest the list's
        // midpoint wins. Example: width 1080 gives centreX 540. A child at 100..500 has its centre
        // at 300, distance 240. A child at 400..900 has its centre at 650, distance 110, so the
        // second one's position is returned.
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i)
            if (child != null) {
                val position = layoutManager.getPosition(child)
                val childCenter = (child.left + child.right) / 2
                val distance = kotlin.math.abs(childCenter - centerX)
                
                // Strict less-than means that on a tie the earlier child in layout order wins.
                if (distance < minDistance) {
                    minDistance = distance
                    centerPosition = position
                }
            }
        }
        
        // This is -1 when no child is attached.
        return centerPosition
    }
    
    /**
     * 判断指定位置的卡片是否在中心
     */
    private fun isCenterCard(position: Int): Boolean {
        val layoutManager = binding.cardRecyclerView.layoutManager as LinearLayoutManager
        // A position with no attached view counts as not centred.
        val child = layoutManager.findViewByPosition(position) ?: return false
        
        val childCenter = (child.left + child.right) / 2
        val recyclerViewCenter = binding.cardRecyclerView.width / 2
        
        // 允许一定的误差范围（卡片宽度的1/4）
        val tolerance = child.width / 4
        return kotlin.math.abs(childCenter - recyclerViewCenter) <= tolerance
    }
    
    /**
     * 将指定位置的卡片滚动到中心
     */
    private fun snapToCenter(position: Int) {
        val layoutManager = binding.cardRecyclerView.layoutManager as LinearLayoutManager
        // Positions that aren't laid out are ignored, so this can only centre a card that is
        // already attached.
        val child = layoutManager.findViewByPosition(position) ?: return
        
        val childCenter = (child.left + child.right) / 2
        val recyclerViewCenter = binding.cardRecyclerView.width / 2
        // A positive value scrolls content to the left. A card centred at 800 in a list centred at
        // 540 gives smoothScrollBy(260, 0), which brings that card to the middle.
        val scrollDistance = childCenter - recyclerViewCenter
        
        binding.cardRecyclerView.smoothScrollBy(scrollDistance, 0)
    }

    /**
     * 显示解锁弹窗
     */
    private fun showUnlockDialog() {

        // The one id goes both to the ad delegate and to the unlock request made on reward, which
        // ties the recorded unlock to this ad session.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()

        // recordsData is read when the reward arrives, not when the ad starts, so the unlock uses
        // whichever role is selected at that moment.
        AdShowManager.showRewardAd(
            activity = requireActivity(),
            delegate = object : RewardAdStateDelegate(
                adsViewModel = adsViewModel,
                adTrigger = AdTrigger.AI_SELECT_FIRST_UNLOCK.value,
                adGroupId,
                immersiveEnabled = false,
                1,
                loadingDialog = (getActivity() as BaseActivity<*, *>).loadingDialog,
                handleRewardArrived = { _ -> // 奖励回调
                    viewModel.contentAiAdUnlockDetailAdd(
                        aiId = "${recordsData?.aiId.toString()}",
                        unlockType = "unlock",
                        adGroupId = adGroupId,
                        cmdScene = "featured",
                    )
                }
            ) {
                // The base close handling runs first. Then completion is logged if the delegate
                // reports that the reward arrived, and failure otherwise, so each close logs
                // exactly one of the two events.
                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    // 广告关闭时根据是否发放奖励记录行为
                    if (isRewardArrived()) {

                        // 记录精选解锁弹窗视频完成行为
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_SELECT_ADS_DIALOG_COMPLETE.value,
                            "other",
                            "other",
                            "精选解锁弹窗",
                            "解锁视频完成",
                            "",
                            "",
                            "首页",
                            ""
                        )

                    } else {

                        // 记录精选解锁弹窗解锁失败行为
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_SELECT_ADS_DIALOG_FAIL.value,
                            "other",
                            "other",
                            "精选解锁弹窗",
                            "解锁失败",
                            "",
                            "",
                            "首页",
                            ""
                        )

                    }
                }
            },
            false
        )
    }

}
