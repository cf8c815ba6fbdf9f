/*
 * Shows an intimacy ranking for one selected AI: the user's own rank badge and intimacy value, the
 * AI's avatar and name, and a top list, with actions to rename the user, switch AI, or watch
 * reward ads to gain intimacy. Loading is chained through LiveData: an AI config result stores
 * aiDetailsData, fills the header and then requests the ranking, whose result fills the badge and
 * the adapter. refresh() asks for a featured content page, and its first record becomes aiId
 * before the same chain restarts. The companion aiId is the shared selection, and every read falls
 * back to MainActivity.aiId with a non-null assertion. Most button and dialog actions also log a
 * behavior event through behaviorAdd.
 */
package com.torrara.archive.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.NicknameGenerator
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.ranking.RankingData
import com.torrara.archive.databinding.FragmentIntimacyRankingBinding
import com.torrara.archive.ui.activity.MainActivity
import com.torrara.archive.ui.adapter.IntimacyRankingAdapter
import com.torrara.archive.ui.dialog.chat.AgainUnlockDialog
import com.torrara.archive.ui.dialog.chat.ChangeAppellationDialog
import com.torrara.archive.ui.dialog.rank.RankSelectAIDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.home.IntimacyRankingViewModel

class IntimacyRankingFragment : BaseFragment<FragmentIntimacyRankingBinding, IntimacyRankingViewModel>() {
    private val TAG = "IntimacyRankingFragment"
    /**
     * Created in initData; the safe calls below mean a ranking result or refresh that runs while
     * it is still null updates no list.
     */
    private var rankingAdapter: IntimacyRankingAdapter? = null

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentIntimacyRankingBinding {
        return FragmentIntimacyRankingBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<IntimacyRankingViewModel> {
        return IntimacyRankingViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()

        viewModel.rankingResult.observe(this) {
            LogUtil.d(TAG, "contentAiAdConfigPageResult: $it")
            // The unranked branch shrinks this text to 10, so it is reset to 15 on every result
            // before the branches choose again.
            binding.tvRankingNumber.textSize = 15f

            // A rank of "0" or an empty rank counts as not ranked: the icon is hidden and the
            // not-ranked label is shown in the smaller text.
            if (it.myRankNo == "0" || TextUtils.isEmpty(it.myRankNo)){
                binding.tvRankingNumber.textSize = 10f
                binding.ivRankingIcon.visibility = View.GONE
                binding.tvRankingNumber.visibility = View.VISIBLE
                binding.tvRankingNumber.text = "未上榜"
            }else{
                // Ranks "1" to "3" show a medal drawable instead of the number; for example "2"
                // shows ic_yin and hides the number text.
                if (it.myRankNo == "1") {
                    binding.ivRankingIcon.visibility = View.VISIBLE
                    binding.tvRankingNumber.visibility = View.GONE
                    binding.ivRankingIcon.setImageResource(R.drawable.ic_jin)
                } else if (it.myRankNo == "2") {
                    binding.ivRankingIcon.visibility = View.VISIBLE
                    binding.tvRankingNumber.visibility = View.GONE
                    binding.ivRankingIcon.setImageResource(R.drawable.ic_yin)
                } else if (it.myRankNo == "3") {
                    binding.ivRankingIcon.visibility = View.VISIBLE
                    binding.tvRankingNumber.visibility = View.GONE
                    binding.ivRankingIcon.setImageResource(R.drawable.ic_tong)
                } else {
                    // Any other rank string, for example "17", is shown as plain text with the
                    // icon hidden.
                    binding.ivRankingIcon.visibility = View.GONE
                    binding.tvRankingNumber.visibility = View.VISIBLE
                    binding.tvRankingNumber.text = it.myRankNo.toString()

                }
            }
            binding.intimacy.text = it.myIntimacyValue
            binding.intimacyValue.text = it.myIntimacyValue

            // The gender comes from the last loaded AI config and is 0 if none has arrived yet;
            // notifyDataSetChanged redraws the whole list after the data swap.
            rankingAdapter?.setData(it.topList, aiDetailsData?.gender ?: 0)
            rankingAdapter?.notifyDataSetChanged()

        }
        // Answers the selectAi click; the picker dialog only opens once the list has arrived.
        viewModel.intimacyListResult.observe(this) {
            LogUtil.d(TAG, "intimacyListResult: $it")
            showSelectAIDialog(it)
        }
        viewModel.getAiAdConfigResult.observe(this) {
            LogUtil.d(TAG, "getAiAdConfigResult: $it")
            // Kept for later use: its gender feeds setData in the ranking observer, and its id is
            // sent when the intimacy-up ad grants intimacy.
            aiDetailsData = it

            GlideUtil.loadImage(mContext, it.avatar, binding.aiImg)
            binding.aiName.text = it.aiName

            // The ranking is requested only after the AI config lands, using the stored gender
            // preference (0 if unset); this throws if both aiId and MainActivity.aiId are null.
            viewModel.ranking(aiId ?: MainActivity.aiId!!, SpUtil.getInt(mContext, "GENDER", 0))
        }
        viewModel.userInfoUpdateResult.observe(this) {
            LogUtil.d(TAG, "userInfoUpdateResult: $it")
            // On success the ranking is reloaded so the list can pick up the new nickname; a false
            // result does nothing.
            if (it){
                ToastUtil.showMessage("更改成功，请等待审核")
                viewModel.ranking(aiId ?: MainActivity.aiId!!, SpUtil.getInt(mContext, "GENDER", 0))
            }
        }
        // Both intimacy labels take the post-add value, then the follow-up dialog offers another
        // ad for more intimacy, showing the amount just added.
        viewModel.aiIntimacyAddResult.observe(this){
            binding.intimacy.text = it.intimacyAfter.toString()
            binding.intimacyValue.text = it.intimacyAfter.toString()

            showAgainUnlockDialog(it.intimacyAdd.toString())
        }

        viewModel.userInfoDetailResult.observe(this){
            // Without a nickname, fall back to a generated one
            if (TextUtils.isEmpty(it?.userNickname)) {
                binding.name.text = NicknameGenerator.generate(App.userInfo.id)
                binding.nickName.text = NicknameGenerator.generate(App.userInfo.id)
            } else {
                binding.name.text = it.userNickname
                binding.nickName.text = it.userNickname
            }
            binding.userId.text = "用户ID：" + it.userId
        }
        // Each featured page replaces aiId with its first record's id, so a refresh overrides any
        // AI picked in the select dialog; an empty page leaves aiId and the screen unchanged.
        viewModel.contentAiAdConfigPageResult.observe(this){
            if (it.records.size != 0) {
                aiId = it.records[0]?.id.toString()
                viewModel.getAiAdConfig(it.records[0]?.id.toString())
            }
        }
    }

    override fun initData() {
        super.initData()
        // The adapter must exist before initClick registers its item listener on it and before any
        // ranking result can fill it.
        rankingAdapter = IntimacyRankingAdapter(mContext)
        val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = rankingAdapter

        GlideUtil.loadGif(mContext, R.drawable.ic_rank_climbing,binding.intimacyUp)

        setDefaultHeadImages()

        // First load uses the shared selection or the main activity's AI; this throws if both are
        // null.
        viewModel.getAiAdConfig(aiId ?: MainActivity.aiId!!)

        viewModel.userInfoDetail()
    }

    override fun initClick() {
        super.initClick()

        binding.changeNickname.setOnClickListener {
            showChangeAppellationDialog()

            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.value,
                "other",
                "userClick",
                "排行榜",
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc,
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc,
                "", "启动页", "")
        }

        binding.intimacyUp.setOnClickListener {
            LogUtil.d("IntimacyRankingFragment", "intimacyUp---Click")

            // 观看广告  增加亲密度
            val adGroupId = AdIdGenerator.generateIdForAdGroupId()
            // A fresh ad group id is generated on each click. The intimacy request sits in the
            // callback handed to RewardAdStateDelegate, so when it runs is decided by that
            // delegate, not by onReward or onAdClose here.
            AdShowManager.showRewardAd(requireActivity(), object : RewardAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_RANK_INTIMACY_UP.value,
                    adGroupId,
                    false,
                    0,
                    (activity as BaseActivity<*, *>).loadingDialog,
                    { _ ->
                        viewModel.aiIntimacyAdd(aiDetailsData?.id.toString(), "reward_video")
                    }
                ) {
                    // Set per ad instance when a valid reward is reported; onAdClose in this
                    // object does not check it.
                    var isComplete = false
                    override fun onReward(
                        adEcpmInfo: AdEcpmInfo?,
                        transId: String?,
                        isRewardValid: Boolean,
                        rewardType: Int,
                        extraInfo: Bundle?
                    ) {
                        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                        if (isRewardValid) {
                            isComplete = true
                        }
                    }

                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                    }
                }, false)

            // Logged as soon as the ad is requested, whether or not the user finishes it.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.value,
                "other",
                "userClick",
                "排行榜",
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,
                "",
                "启动页", "")

        }

        binding.selectAi.setOnClickListener {
            // Requests the AI list for the picker; the result opens showSelectAIDialog through
            // intimacyListResult.
            viewModel.intimacyList("", SpUtil.getInt(mContext, "GENDER", 0))

            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.value,
                "other",
                "userClick",
                "排行榜",
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,
                "",  "启动页", "")
        }
         rankingAdapter?.setOnItemClickListener(object : IntimacyRankingAdapter.OnItemClickListener{
             override fun onItemClick(view: View?, position: Int, dataBean: RankingData) {
             }

         })
        // Reloads the config (which cascades into the ranking) and the user info, and ends the
        // refresh animation at once without waiting for either result.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.getAiAdConfig(aiId ?: MainActivity.aiId!!)
            viewModel.userInfoDetail()
            it.finishRefresh()
        }

    }

    /**
     * On becoming visible, refresh() fetches the featured page while getAiAdConfig reloads the
     * current AI, so the ranking can load twice: first for the current aiId, then for the featured
     * page's first record.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
            viewModel.getAiAdConfig(aiId ?: MainActivity.aiId!!)
        }
    }

    /**
     * Resets both avatar views to the default drawable; called on first load and on every refresh.
     */
    private fun setDefaultHeadImages(){
        binding.mineHeadImg.setImageResource(R.drawable.ic_head_img)
        binding.img.setImageResource(R.drawable.ic_head_img)
    }

    /**
     * Public so the host can reload; passes 1, 10, the stored gender and "featured" to
     * contentAiAdConfigPage, whose result sets aiId and restarts the config chain.
     */
    fun  refresh(){
        setDefaultHeadImages()
        rankingAdapter?.notifyDataSetChanged()
        viewModel.contentAiAdConfigPage(1, 10, SpUtil.getInt(mContext, "GENDER", 0), "featured")
    }

    private fun showChangeAppellationDialog() {
        val changeAppellationDialog = ChangeAppellationDialog(mContext)
        changeAppellationDialog.setTipListener(object : ChangeAppellationDialog.TipListener {

            // Dismisses first, then submits the nickname, which may be null; userInfoUpdateResult
            // handles the outcome.
            override fun sure(nicknameStr: String?) {
                changeAppellationDialog.dismiss()
                viewModel.userInfoUpdate(nicknameStr)

                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.value,
                    "other",
                    "userClick",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,
                    "", "启动页", "")
            }

            // Closing only logs an event; no update is sent.
            override fun  close() {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.value,
                    "other",
                    "userClose",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,
                    "", "启动页", "")
            }

        })
        changeAppellationDialog.show()

        // The show event is logged right after show(), independent of what the user does next.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.value,
            "other",
            "userInto",
            "排行榜",
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,
            "", "启动页", "")
    }

    /**
     * Opens a picker over the fetched AI list; confirming a choice makes it the shared selection.
     */
    private fun showSelectAIDialog(aiListData: List<AIDetailsData?>){

        val rankSelectAIDialog = RankSelectAIDialog(mContext, aiListData)
        rankSelectAIDialog.setTipListener(object : RankSelectAIDialog.TipListener{
            override fun sure( aiId:String?) {

                // The class prefix is needed because the parameter named aiId shadows the
                // companion field.
                IntimacyRankingFragment.aiId = aiId
                // Config and ranking are requested together; the config result also requests the
                // ranking, so the ranking is fetched twice for a new choice.
                viewModel.getAiAdConfig(aiId ?: MainActivity.aiId!!)
                viewModel.ranking(aiId ?: MainActivity.aiId!!, SpUtil.getInt(mContext, "GENDER", 0))

                rankSelectAIDialog.dismiss()

                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.value,
                    "other",
                    "userClick",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc,
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc,
                    "", "启动页", "")
            }
        })
        rankSelectAIDialog.show()


    }

    fun showAgainUnlockDialog(num:String) {
        // Generated once when the dialog is built, so every ad started from this dialog shares
        // this group id.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()

        val againUnlockDialog = AgainUnlockDialog(requireActivity(),num)
        againUnlockDialog.setTipListener(object : AgainUnlockDialog.TipListener{
            override fun close() {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.value,
                    "other",
                    "userClose",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc,
                    "", "启动页", "")
            }

            override fun lookAds() {
                AdShowManager.showRewardAd(requireActivity(), object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_AGAIN_LOOK.value,
                        adGroupId,
                        false,
                        0,
                        (activity as BaseActivity<*, *>).loadingDialog,
                        { _ ->

                        }
                    ) {
                        // Starts false for each ad shown and becomes true only when onReward
                        // reports a valid reward.
                        var isComplete = false
                        override fun onReward(
                            adEcpmInfo: AdEcpmInfo?,
                            transId: String?,
                            isRewardValid: Boolean,
                            rewardType: Int,
                            extraInfo: Bundle?
                        ) {
                            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                            if (isRewardValid) {
                                isComplete = true
                            }
                        }

                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            // Intimacy is granted only on close after a valid reward, for the
                            // shared aiId rather than aiDetailsData. The result reaches
                            // aiIntimacyAddResult, which opens another one of these dialogs, so
                            // the user can repeat the cycle.
                            if (isComplete) {
                                viewModel.aiIntimacyAdd(aiId ?: MainActivity.aiId!!, "reward_video")
                            }
                        }
                    }, false)

                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.value,
                    "other",
                    "userClick",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,
                    "", "启动页", "")
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // Fills the dialog's container with a native ad; the assertion throws if the
                // dialog passes a null container.
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!,
                    object : NativeAdStateDelegate(adsViewModel,AdTrigger.AI_TIMER_DIALOG_NATIVE.value) {},
                    false
                )
            }

        })
        againUnlockDialog.show()

        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.value,
            "other",
            "userInto",
            "排行榜",
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,
            "", "启动页", "")
    }

    /**
     * Last AI config received; null until the first getAiAdConfigResult, and replaced on every
     * reload.
     */
    private var aiDetailsData: AIDetailsData? = null

    /**
     * aiid
     */
    companion object {
        /**
         * Shared by all instances of this fragment and outlives any single one; set by the
         * featured page or the select dialog, and every read falls back to MainActivity.aiId when
         * it is null.
         */
        var aiId: String? = null
    }
    /**
     * Resolved from App on first use and then cached for this fragment; both reward ads and the
     * native ad report through it.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

}
