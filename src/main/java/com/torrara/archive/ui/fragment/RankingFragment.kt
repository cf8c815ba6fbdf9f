/*
 * Shows a paged two-column ranking list and checks each tapped item's unlock state before opening
 * a chat screen. initData sets up the grid and the refresh and load-more handlers, then asks
 * HomeViewModel for page 1. The page comes back through initObserver, which replaces or extends
 * the adapter's list. A tap stores the item in currentBean and queries its unlock state. The
 * answer either opens MainChatActivity or starts a reward ad through showUnlockDialog. After the
 * ad, an unlock record is submitted, and a successful result opens ChatActivity.
 */
package com.torrara.archive.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.torrara.archive.data.model.remote.user.RecordsData
import com.torrara.archive.databinding.FragmentRankingBinding
import com.torrara.archive.ui.activity.ChatActivity
import com.torrara.archive.ui.activity.MainActivity
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.adapter.RankingAdapter
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.home.HomeViewModel
import com.cssky.adadapter.model.AdEcpmInfo

class RankingFragment : BaseFragment<FragmentRankingBinding, HomeViewModel>() {
    private val TAG = "RankingFragment"
    private var rankingAdapter: RankingAdapter? = null

    /**
     * pageNo is 1-based and holds the page requested last. Refresh paths set it back to 1 and
     * load-more raises it by one. loadMoreCount counts load-more requests only.
     */
    private var pageNo = 1
    private val pageSize = 10
    private var loadMoreCount = 0
    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentRankingBinding {
        return FragmentRankingBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.contentAiAdConfigPageResult.observe(this) {
            LogUtil.d(TAG, "contentAiAdConfigPageResult: $it")
            // Page 1 replaces the list and later pages append to it. The page's own number decides
            // (pageNo if it has none), so a late reply to an earlier request is still placed right.
            if ((it.current ?: pageNo) == 1) {
                rankingAdapter?.setData(it.records)
                rankingAdapter?.notifyDataSetChanged()
            } else {
                rankingAdapter?.addData(it.records)
                // 如果需要显示新增的项目，可以调用 notifyItemRangeChanged
                rankingAdapter?.apply {
                    // This treats the last pageSize entries as the new rows. With 20 items after
                    // appending, startPosition is 20 - 10 = 10 and positions 10 to 19 are redrawn.
                    // With no list at all, it falls back to 0.
                    val startPosition =
                        rankingAdapter?.dataBean?.size?.minus(pageSize) ?: 0
                    notifyItemRangeChanged(
                        startPosition,
                        pageSize
                    ) // 只刷新新增的项目
                }
            }

        }
        viewModel.aiAdUnlockDetailIsUnlockedResult.observe(this) {
            LogUtil.d(TAG, "aiAdUnlockDetailIsUnlockedResult: $it")
            // Only a locked item for a non-VIP user goes to the reward ad. VIP users and already
            // unlocked items go straight to MainChatActivity, with the item id as aiAdConfigId.
            if (!it && !App.isVIP()) {
                // currentBean is the item tapped most recently. If it is null, toString gives the
                // text "null" as the id.
                showUnlockDialog(currentBean?.id.toString())
            } else {
                context?.run {
                    startActivity(
                        Intent(
                            this,
                            MainChatActivity::class.java
                        ).apply {
                            putExtra(
                                "aiAdConfigId",
                                currentBean?.id.toString()
                            )
                        })
                }
            }
        }
        viewModel.contentAiAdUnlockDetailAddResult.observe(this) {
            LogUtil.d(TAG, "contentAiAdUnlockDetailAddResult: $it")
            // A true result means the unlock record was stored after the ad. This path opens
            // ChatActivity, not MainChatActivity, again using currentBean's id.
            if (it) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_ADS_DIALOG_UNLOCK.value,
                    "other",
                    "other",
                    "排行榜解锁弹窗",
                    "解锁成功",
                    "",
                    "",
                    "首页",
                    ""
                )
                context?.run {
                    startActivity(Intent(this, ChatActivity::class.java).apply {
                        putExtra(
                            "aiAdConfigId",
                            currentBean?.id.toString()
                        )
                    })
                }
            }
        }

    }

    /**
     * 广告ViewModel
     */
    private val adsViewModel: AdsViewModel by lazy {
        // Taken from App on first use, so the reward ad delegate reports to the app-wide instance
        // rather than one scoped to this fragment.
        App.adsViewModel
    }
    /**
     * Holds the item tapped last. Both result observers read it when their answers arrive, so a
     * second tap before an answer makes them act on the newer item.
     */
    private var currentBean: RecordsData? = null
    override fun initData() {
        super.initData()
        rankingAdapter = RankingAdapter(mContext)
        // Two columns, scrolling vertically.
        val layoutManager = GridLayoutManager(mContext, 2, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = rankingAdapter
        rankingAdapter?.setOnItemClickListener(object : RankingAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RecordsData?) {
                viewModel.contentAiAdClickStatAdd(dataBean?.id.toString(), "ranking")
                // currentBean has to be assigned before the unlock query is sent, because the
                // result observer builds the intent or the dialog from it.
                currentBean = dataBean
                viewModel.contentAiAdUnlockDetailIsUnlocked(dataBean?.id.toString())
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANKING_ITEM_CLICK.value,
                    "other",
                    "userClick",
                    "排行榜",
                    "排行榜点击",
                    "",
                    "",
                    "启动页",
                    ""
                )
            }
        })


        binding.refreshLayout.apply {
            setOnRefreshListener {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_HOME_REFRESH.value,
                    "other",
                    "userClick",
                    "排行榜",
                    "下拉刷新",
                    "",
                    "",
                    "启动页",
                    ""
                )
                // With pageNo back at 1, the reply replaces the list instead of appending to it.
                pageNo = 1
                viewModel.contentAiAdConfigPage(
                    pageNo,
                    pageSize,
                    SpUtil.getInt(mContext, "GENDER", 0),
                    ""
                )
                // The indicator is finished right after the request is queued, so it stops before
                // the page arrives.
                it.finishRefresh()
            }
            setOnLoadMoreListener {
                // loadMoreCount is never reset here. The feedback dialog therefore opens only on
                // the fourth load-more of this fragment instance, and it requires the host to be
                // MainActivity.
                pageNo++
                loadMoreCount++
                viewModel.contentAiAdConfigPage(
                    pageNo,
                    pageSize,
                    SpUtil.getInt(mContext, "GENDER", 0),
                    ""
                )
                it.finishLoadMore()
                if (loadMoreCount == 4) {
                    (this@RankingFragment.context as MainActivity).showFeedbackDialog()
                }
            }
        }
        // The first load always asks for page 1. The gender comes from preferences, with 0 when
        // none is stored.
        viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0), "")
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANKING_SHOW.value,
            "other",
            "userInto",
            "排行榜",
            "排行榜展示",
            "",
            "",
            "启动页",
            ""
        )

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment again reloads page 1, which replaces the list through the observer.
        // Any pages added by load-more are dropped at that point.
        if (!hidden) {
            refresh()
        }
    }

    /**
     * Does the same request as pull-to-refresh but logs no behaviour event and touches no refresh
     * indicator. It is callable from outside the fragment.
     */
    fun refresh() {
        pageNo = 1
        viewModel.contentAiAdConfigPage(
            pageNo,
            pageSize,
            SpUtil.getInt(mContext, "GENDER", 0),
            ""
        )
    }

    /**
     * 显示解锁弹窗
     */
    private fun showUnlockDialog(contentAiAdConfigId: String) {
        // 生成唯一ID
        val adsTransId = AdIdGenerator.generateIdForAdGroupId()
        // Logged before the ad is requested, so it counts the tap even if the ad never shows.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_ADS_DIALOG_CLICK.value,
            "other",
            "userClick",
            "排行榜解锁弹窗",
            "解锁视频点击",
            "",
            "",
            "首页",
            ""
        )
        // adsTransId goes both to the delegate and to the unlock-record call, so the stored unlock
        // carries the same id as the ad it came from. The host activity must be a BaseActivity,
        // because its loadingDialog is handed to the delegate. Any other host makes the cast
        // throw.
        AdShowManager.showRewardAd(
            requireActivity(),
            object : RewardAdStateDelegate(
                adsViewModel,
                AdTrigger.AI_RANKING_FIRST_UNLOCK.value,
                adsTransId,
                false,
                1,
                (activity as BaseActivity<*, *>).loadingDialog,
                { _: Boolean ->
                    // 回调：提交解锁记录
                    viewModel.contentAiAdUnlockDetailAdd(
                        contentAiAdConfigId,
                        "unlock",
                        adsTransId,
                        "ranking"
                    )
                }
            ) {
                // Each call to showUnlockDialog creates a new delegate, so this flag starts false
                // for every ad. Only a valid reward sets it.
                private var isComplete = false

                override fun onReward(
                    adEcpmInfo: AdEcpmInfo?,
                    transId: String?,
                    isRewardValid: Boolean,
                    rewardType: Int,
                    extraInfo: Bundle?
                ) {
                    super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                    // An invalid reward leaves the flag false, so the close is logged as a
                    // failure.
                    if (isRewardValid) {
                        isComplete = true
                    }
                }

                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    // This flag decides only which event is logged. The unlock record is sent by
                    // the lambda given to the delegate, not from here.
                    if (isComplete) {
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_RANK_ADS_DIALOG_COMPLETE.value,
                            "other",
                            "other",
                            "排行榜解锁弹窗",
                            "解锁视频完成",
                            "",
                            "",
                            "首页",
                            ""
                        )
                    } else {
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_RANK_ADS_DIALOG_FAIL.value,
                            "other",
                            "other",
                            "排行榜解锁弹窗",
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
