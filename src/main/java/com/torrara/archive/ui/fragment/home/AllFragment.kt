/*
 * Shows a two-column, paged grid of role cards loaded through HomeViewModel, and turns card
 * actions into chains of requests whose LiveData replies are handled in initObserver. A body tap
 * stores the card and asks whether it is unlocked. The reply either opens chat, or, for a locked
 * card and a non-VIP user, shows a reward ad whose reward records the unlock, and that record's
 * success opens chat. The harem button stores the card's position, checks whether room must be
 * added first, and runs expand and then join, each behind a TipDialog2 ad task unless the user is
 * VIP. currentDataBean and currentPosition carry the chosen card from the click to those later
 * callbacks, and behaviour events are reported at each step.
 */
package com.torrara.archive.ui.fragment.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.App
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.user.RoleListData
import com.torrara.archive.databinding.FragmentHomeAllBinding
import com.torrara.archive.ui.activity.MainActivity
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.activity.role.RoleCenterActivity
import com.torrara.archive.ui.adapter.home.HomeAllAdapter
import com.torrara.archive.ui.dialog.TipDialog2
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.home.HomeViewModel
import java.io.Serializable

// 全部页
class AllFragment : BaseFragment<FragmentHomeAllBinding, HomeViewModel>() {
    private val TAG = "AllFragment"
    private lateinit var homeAllAdapter: HomeAllAdapter
    /**
     * Page number of the next request. It is reset to 1 by pull-to-refresh and refresh(), and
     * raised by one before each load-more request.
     */
    private var pageNo = 1
    private val pageSize = 10
    /**
     * Card from the latest body tap. The unlock observers read its aiId when their replies arrive,
     * so a newer tap replaces the target of any reply still pending.
     */
    private var currentDataBean: RoleListData? = null
    /**
     * Adapter index of the card whose harem button was pressed last, or -1 until the first press.
     * The join, check and expand observers index homeAllAdapter.dataBean with it.
     */
    private var currentPosition = -1
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentHomeAllBinding {
        return FragmentHomeAllBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun initObserver() {
        super.initObserver()

        // A reply with no records is ignored completely, so the list stays as it was and no
        // exposure event is sent. For example, a reply with current = 2 and three records appends
        // those three cards.
        viewModel.recommendAllResult.observe(this) {
            LogUtil.d(TAG, "recommendAllResult: $it")
            if (it.records.isNotEmpty()) {
                // The page's own number decides (pageNo if it has none), so a late reply to an
                // earlier request is still placed right. Page 1 replaces the list and any later
                // page appends to it.
                if ((it.current ?: pageNo) == 1) {
                    homeAllAdapter.setData(it.records)
                }else{
                    homeAllAdapter.addData(it.records)
                }
                // Called after both replace and append, so the whole grid is rebound each time.
                homeAllAdapter.notifyDataSetChanged()
                //  上报埋点
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_HOME_EXPOSURE.value, "other", "other",
                    "精选页", "首页图片曝光",
                    "", "", "启动页", ""
                )
            }
        }

        viewModel.haremJoinResult.observe(this) {
            ToastUtil.showMessage("加入后宫成功")
            if (currentPosition != -1){
                // Marking the stored card as in the harem makes a second press show the "already
                // in harem" toast without a request.
                homeAllAdapter.dataBean[currentPosition].inHarem = true
            }
            // If the host is not MainActivity, the cast gives null and the tab switch is skipped.
            val mainActivity = requireActivity() as? MainActivity
            mainActivity?.switchToHaremFragment()
        }

        viewModel.haremCheckJoinResult.observe(this) {
            // When needExpand is true, the palace dialog comes first, and the haremExpandResult
            // observer then opens the join dialog, so the order is expand, then join.
            if (it.needExpand) {
                //  是否增加宫殿
                showAddPalaceDialog()
            } else {
                showAddHaremDialog(homeAllAdapter.dataBean[currentPosition].aiId.toString())
            }
        }

        viewModel.haremExpandResult.observe(this) {
            ToastUtil.showMessage("宫殿增加成功")
            showAddHaremDialog(homeAllAdapter.dataBean[currentPosition].aiId.toString())
        }

        viewModel.aiAdUnlockDetailIsUnlockedResult.observe(this) {
            LogUtil.d(TAG, "aiAdUnlockDetailIsUnlockedResult: $it")
            // An unlocked card and a VIP user both go straight to chat with the stored card's aiId
            // under "aiAdConfigId". Only a locked card for a non-VIP user goes to the ad.
            if (it) {
                //  启动 Activity
                requireActivity().startActivity<MainChatActivity>("aiAdConfigId" to currentDataBean?.aiId.toString())
            } else {
                //  判断是否为VIP
                if (App.isVIP()) {
                    //  VIP 直接跳转到对话页
                    requireActivity().startActivity<MainChatActivity>("aiAdConfigId" to currentDataBean?.aiId.toString())
                } else {
                    //  非 VIP 看广告解锁
                    showUnlockDialog()
                }
            }
        }

        viewModel.contentAiAdUnlockDetailAddResult.observe(this) {
            LogUtil.d(TAG, "contentAiAdUnlockDetailAddResult: $it")
            // A false reply does nothing, so the user stays on the grid.
            if (it) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_ADS_DIALOG_UNLOCK.value, "other", "other",
                    "精选解锁弹窗", "解锁成功",
                    "", "", "首页", ""
                )
                //  启动 Activity
                requireActivity().startActivity<MainChatActivity>("aiAdConfigId" to currentDataBean?.aiId.toString())
            }
        }
    }

    override fun initData() {
        super.initData()
        // The adapter is lateinit, and the observers and initClick use the instance created here.
        homeAllAdapter = HomeAllAdapter(mContext)
        val gridLayoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = gridLayoutManager
        binding.recyclerView.adapter = homeAllAdapter
        // The first page is requested with the gender stored under "GENDER", which falls back to
        // 0.
        viewModel.recommendAll(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0))
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_All_SHOW.value, "other", "userInto",
            "精选页", BehaviorTrigger.AI_All_SHOW.desc,
            BehaviorTrigger.AI_All_SHOW.desc, "", "启动页", ""
        )
    }

    override fun initClick() {
        super.initClick()
        homeAllAdapter.setOnItemClickListener(object : HomeAllAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RoleListData) {
                // Stored before the unlock check so that the observer opens chat for this card.
                // currentPosition is not changed by a body tap.
                currentDataBean = dataBean
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value, "other", "userClick",
                    "全部页", BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc, "点击卡片主体-${dataBean.aiId}-${dataBean.aiName}", "启动页", ""
                )
                // 精选点击统计
                viewModel.contentAiAdClickStatAdd(dataBean.aiId.toString(), "featured")

                //  判断是否解锁
                viewModel.contentAiAdUnlockDetailIsUnlocked(dataBean.aiId.toString())
            }

            override fun goInfo(view: View?, position: Int, dataBean: RoleListData) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value, "other", "userClick",
                    "全部页", BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc, "点击头像进入详情页-${dataBean.aiId}-${dataBean.aiName}", "启动页", ""
                )
                // The avatar opens role details directly, with no unlock check.
                requireActivity().startActivity<RoleCenterActivity>("aiAdConfigId" to dataBean.aiId.toString())
            }

            override fun addHarem(view: View?, position: Int, dataBean: RoleListData) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value, "other", "userClick",
                    "全部页", BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc, "点击加入后宫-${dataBean.aiId}-${dataBean.aiName}", "启动页", ""
                )
                // Stored before the check request because every harem observer reads the card
                // through this index.
                currentPosition = position
                if (!dataBean.inHarem) {
                    viewModel.haremCheckJoin(dataBean.aiId.toString())
                } else {
                    ToastUtil.showMessage("已在后宫中")
                }
            }

            override fun friend(view: View?, position: Int, dataBean: RoleListData) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value, "other", "userClick",
                    "全部页", BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc, "点击朋友圈-${dataBean.aiId}-${dataBean.aiName}", "启动页", ""
                )
                // Opens role details with tab index 3 selected, passed as an Int extra.
                requireActivity().startActivity<RoleCenterActivity>(
                    "aiAdConfigId" to dataBean.aiId.toString(),
                    "extra_tab_position" to 3
                )
            }
        })
        binding.refreshLayout.setOnRefreshListener {
            // Resetting to 1 makes the reply replace the list. The refresh indicator is finished
            // at once, not when the reply arrives.
            pageNo = 1
            viewModel.recommendAll(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0))
            binding.refreshLayout.finishRefresh()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // Raised before the request, so after page 1 the next load asks for page 2 and its
            // reply is appended.
            pageNo++
            viewModel.recommendAll(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0))
            binding.refreshLayout.finishLoadMore()
        }
    }

    /**
     * 主动刷新
     */
    fun refresh() {
        // Same request as pull-to-refresh, but it does not touch the refresh layout's indicator.
        pageNo = 1
        viewModel.recommendAll(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0))
    }


    /**
     * A VIP user joins at once with a freshly generated group id. Any other user gets the dialog,
     * and the join is sent only through completeLookAds, using the group id the dialog passes.
     */
    private fun showAddHaremDialog(aiId: String) {
        // 生成广告组ID
        var adGroupId = AdIdGenerator.generateIdForAdGroupId()

        if (App.isVIP()) {
            //  VIP 直接加入后宫
            viewModel.haremJoin(aiId, adGroupId)
            return
        }

        val tipDialog = TipDialog2(mContext, "是否加入后宫", "完成观看任务，即可加入后宫")
        tipDialog.setTipListener(object : TipDialog2.TipListener {

            override fun lookAds(groupId: String) {
                // Each earned reward calls tipDialog.lookAdsAdd(). The loading dialog comes from
                // casting the host activity to BaseActivity, so any other host throws
                // ClassCastException.
                AdShowManager.showRewardAd(
                    requireActivity(),
                    object : RewardAdStateDelegate(adsViewModel, AdTrigger.AI_ALL_ADD_HAREM_UNLOCK.value, groupId, false, 0, loadingDialog=(getActivity() as BaseActivity<*,*>).loadingDialog, handleRewardArrived = { tipDialog.lookAdsAdd() }){},
                    false
                )
            }

            override fun completeLookAds(groupId: String) {
                // The reply reaches the haremJoinResult observer, which marks the card and
                // switches tabs.
                viewModel.haremJoin(aiId, groupId)
            }

            override fun showNativeAdView(
                nativeAdView: FrameLayout?
            ) {
                // The double-bang operator throws if the dialog passes a null container.
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!,
                    object : NativeAdStateDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {},
                    false
                )
            }

            // Closing the dialog sends no request, so currentPosition keeps its value.
            override fun close() {

            }
        })
        tipDialog.show()
    }

    private fun showAddPalaceDialog() {
        // 生成广告组ID
        var adGroupId = AdIdGenerator.generateIdForAdGroupId()

        if (App.isVIP()) {
            //  VIP 直接扩建宫殿
            viewModel.haremExpand(adGroupId)
            return
        }

        // The number of ads is taken from the "HAREM_EXPAND" unlock config, and falls back to 1
        // when the config or its count is missing.
        val adCount = AppDataManager.getUnlockConfigByCode("HAREM_EXPAND")?.adCount ?: 1
        // Unlike the join dialog, this one is given the ad count as a fourth argument.
        val tipDialog = TipDialog2(mContext, "是否增加宫殿", "完成视频任务，即可扩建宫殿", adCount)
        tipDialog.setTipListener(object : TipDialog2.TipListener {

            override fun lookAds(groupId: String) {
                AdShowManager.showRewardAd(
                    requireActivity(),
                    object : RewardAdStateDelegate(adsViewModel, AdTrigger.AI_ALL_ADD_PALACE_UNLOCK.value, groupId, false, 0, loadingDialog=(getActivity() as BaseActivity<*,*>).loadingDialog, handleRewardArrived = { tipDialog.lookAdsAdd()}){},
                    false
                )
            }

            override fun completeLookAds(groupId: String) {
                // A successful expand reaches haremExpandResult, which opens the join dialog for
                // the same stored position.
                viewModel.haremExpand(groupId)
            }


            override fun showNativeAdView(
                nativeAdView: FrameLayout?
            ) {
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!,
                    object : NativeAdStateDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {},
                    false
                )
            }

            override fun close() {

            }
        })
        tipDialog.show()
    }

    /**
     * A VIP user records the unlock with an empty group id. Any other user gets the reward ad
     * directly, with no tip dialog, and the reward records the unlock with this call's adGroupId.
     * The contentAiAdUnlockDetailAddResult observer then opens chat.
     */
    private fun showUnlockDialog() {

        // VIP 不需要看广告
        if (App.isVIP()) {
            viewModel.contentAiAdUnlockDetailAdd(currentDataBean?.aiId.toString(), "unlock", "", "featured")
            return
        }

        // 生成广告组ID
        var adGroupId = AdIdGenerator.generateIdForAdGroupId()

        AdShowManager.showRewardAd(
            requireActivity(),
            object : RewardAdStateDelegate(adsViewModel, AdTrigger.AI_ALL_FIRST_UNLOCK.value, adGroupId, false, 1, loadingDialog=(getActivity() as BaseActivity<*,*>).loadingDialog, handleRewardArrived = {viewModel.contentAiAdUnlockDetailAdd(currentDataBean?.aiId.toString(), "unlock", adGroupId, "featured")}){

                // Runs after the base close handling and reports "completed" or "failed" depending
                // on whether the reward arrived before the ad was closed.
                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    if (isRewardArrived()){
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_RANK_ADS_DIALOG_COMPLETE.value, "other", "other",
                            "精选解锁弹窗", "解锁视频完成",
                            "", "", "首页", ""
                        )
                    } else{
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_RANK_ADS_DIALOG_FAIL.value, "other", "other",
                            "精选解锁弹窗", "解锁失败",
                            "", "", "首页", ""
                        )
                    }
                }
            },
            false
        )
    }
}

// 启动目标 Activity，按值的类型放入 extra
private inline fun <reified T : Activity> Context.startActivity(vararg pairs: Pair<String, Any?>) {
    // The when has no else branch, so a value of any other type, null included, is silently left
    // out. String and the boxed primitives are Serializable, but they are matched first, so they
    // get their typed putExtra overloads rather than the Serializable one.
    val intent = Intent(this, T::class.java)
    for ((key, value) in pairs) {
        when (value) {
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
        }
    }
    // Calls Context.startActivity on the receiver, so the caller's context launches the intent.
    startActivity(intent)
}
