/*
 * Shows three actions for one character: watch a rewarded ad to raise intimacy, open the
 * membership screen, or go to chat. newInstance puts the character id and name in the arguments,
 * and initData reads them back. The ad click logs behavior events, shows a reward ad keyed by a
 * fresh ad id, and the delegate's callback asks HomeViewModel for the boost. The boost result
 * comes back through intimacyBoostByAdResult, which initObserver turns into the host's
 * onIntimacyBoostSuccess callback.
 */
package com.torrara.archive.ui.fragment.role

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.App
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.common.utils.FontManager
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.databinding.FragmentIntimacyBinding
import com.torrara.archive.ui.activity.VipActivity
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.home.HomeViewModel

class IntimacyFragment : BaseFragment<FragmentIntimacyBinding, HomeViewModel>() {

    private val TAG = "IntimacyFragment"

    /**
     * Set by the host. It runs on every emission of intimacyBoostByAdResult, whatever the emitted
     * value. If it is null, nothing happens.
     */
    var onIntimacyBoostSuccess: (() -> Unit)? = null

    /**
     * Stays empty when the argument is missing. It is used in event labels, the boost request and
     * the chat intent.
     */
    private var aiId: String = ""
    private var aiName: String = ""
    /**
     * Taken from the app-level App instance rather than scoped to this fragment. The lazy delegate
     * reads it on first use, which is the first ad click.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }


    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentIntimacyBinding {
        return FragmentIntimacyBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // The fragment is the lifecycle owner. Each emitted value is only logged and then fires
        // the callback; the value itself is never checked.
        viewModel.intimacyBoostByAdResult.observe(this) {
            Log.d(TAG, "intimacyBoostByAdResult: $it")
            onIntimacyBoostSuccess?.invoke()
        }
    }

    override fun initData() {
        super.initData()
        // Arguments are read here instead of in the constructor, so values set by newInstance are
        // available after the fragment is recreated.
        aiId = arguments?.getString(ARG_AI_ID) ?: ""
        aiName = arguments?.getString(ARG_AI_NAME) ?: ""
        FontManager.applyFont(binding.lookAdsText, 2)
        FontManager.applyFont(binding.openVipText, 2)
        FontManager.applyFont(binding.chatText, 2)
    }


    override fun initClick() {
        super.initClick()
        binding.lookAds.setOnClickListener {
            //埋点
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                "点击观看视频-${aiId}-${aiName}",
                "启动页",
                ""
            )
            // The same adId goes to the delegate and to intimacyBoostByAd, which ties the boost
            // request to this particular ad show.
            val adId = AdIdGenerator.generateIdForAdGroupId()
            // The "ad shown" event after this call is logged as soon as showRewardAd returns, in
            // the same click handler, not from an ad callback.
            AdShowManager.showRewardAd(
                requireActivity(), object : RewardAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_ROLE_CENTER_UP_INTIMACY.value,
                    adId,
                    false,
                    0,
                    (activity as BaseActivity<*, *>).loadingDialog,
                    { success ->
                        //埋点
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                            "other",
                            "other",
                            "人物详情页",
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            "亲密度解锁成功-${aiId}-${aiName}",
                            "启动页",
                            ""
                        )
                        // Uses the captured aiId and adId. The outcome returns asynchronously
                        // through intimacyBoostByAdResult, observed in initObserver.
                        viewModel.intimacyBoostByAd(aiId, adId)
                    }) {

                    // The super call runs first. A failure event is logged only when
                    // isRewardArrived() is false, so closing the ad after a reward logs nothing
                    // here.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        if (!isRewardArrived()) viewModel.behaviorAdd(
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                            "other",
                            "other",
                            "人物详情页",
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            "亲密度解锁失败-${aiId}-${aiName}",
                            "启动页",
                            ""
                        )
                    }
                }, false
            )
            //埋点
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                "other",
                "other",
                "人物详情页",
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                "提升亲密度广告展示-${aiId}-${aiName}",
                "启动页",
                ""
            )
        }
        binding.openVip.setOnClickListener {
            //埋点
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                "点击开通会员-${aiId}-${aiName}",
                "启动页",
                ""
            )
            // requireActivity throws if the fragment is no longer attached when the click arrives.
            val context: Context = requireActivity()
            context.startActivity(Intent(context, VipActivity::class.java))
        }
        binding.chat.setOnClickListener {
            val context: Context = requireActivity()
            val intent = Intent(context, MainChatActivity::class.java)
            // The character id is passed under the key "aiAdConfigId" and is empty when no
            // argument was given.
            intent.putExtra("aiAdConfigId", aiId)
            context.startActivity(intent)
        }
    }

    companion object {
        private const val ARG_AI_ID = "aiId"
        private const val ARG_AI_NAME = "aiName"

        /**
         * aiName defaults to an empty string. Both values are stored under the keys initData
         * reads, so the Bundle carries them across recreation.
         */
        fun newInstance(
            aiId: String, aiName: String = ""
        ): IntimacyFragment {
            val fragment = IntimacyFragment()
            val args = Bundle()
            args.putString(ARG_AI_ID, aiId)
            args.putString(ARG_AI_NAME, aiName)
            fragment.arguments = args
            return fragment
        }
    }

}
