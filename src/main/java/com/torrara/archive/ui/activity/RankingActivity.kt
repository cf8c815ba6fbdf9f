/*
 * Shows an intimacy leaderboard for one AI: the user's own rank, intimacy value and nickname, plus
 * the top list, for the AI named by the "aiAdConfigId" intent extra. initData, onResume,
 * pull-to-refresh and the AI picker only call ViewModel loaders, and the LiveData observers
 * registered in initObserver write each result into the views. Each AI config result sends a
 * ranking request, so reloading the config also reloads the list. aiDetailsData and aiAdConfigId
 * are the state that later requests and the adapter read. Rewarded ads raise intimacy, and each
 * successful raise opens a dialog offering another ad.
 */
package com.torrara.archive.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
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
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.NicknameGenerator
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.ranking.RankingData
import com.torrara.archive.databinding.ActivityRankingBinding
import com.torrara.archive.ui.adapter.IntimacyRankingAdapter
import com.torrara.archive.ui.dialog.chat.AgainUnlockDialog
import com.torrara.archive.ui.dialog.chat.ChangeAppellationDialog
import com.torrara.archive.ui.dialog.rank.RankSelectAIDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.home.IntimacyRankingViewModel

class RankingActivity : BaseActivity<ActivityRankingBinding, IntimacyRankingViewModel>() {

    private val TAG = "RankingActivity"
    /**
     * Created in initData; every use goes through ?. so a null adapter just skips the update.
     */
    private var rankingAdapter: IntimacyRankingAdapter? = null
    /**
     * Filled by the getAiAdConfigResult observer; its gender is passed to the adapter (0 until
     * loaded) and its id is sent by the intimacy-up button.
     */
    private var aiDetailsData: AIDetailsData ? = null
    /**
     * Set from the intent in initData and replaced when the user picks another AI in
     * RankSelectAIDialog; every config, ranking and second-ad intimacy request reads it.
     */
    var aiAdConfigId = ""
    /** 广告共享 VM */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }
    override fun getViewBinding(): ActivityRankingBinding {
        return ActivityRankingBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<IntimacyRankingViewModel> {
        return IntimacyRankingViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Rank display: "0" or empty shows "未上榜" at 10sp; "1", "2" and "3" show the gold, silver
        // and bronze icons; any other value shows as text at 15sp, e.g. "7" gives "7" with the
        // icon hidden. Size is reset to 15 first because the same views are reused on every
        // emission.
        viewModel.rankingResult.observe(this) {
            LogUtil.d(TAG, "contentAiAdConfigPageResult: $it")
            binding.tvRankingNumber.textSize = 15f
            if (it.myRankNo == "0" || TextUtils.isEmpty(it.myRankNo)) {
                binding.tvRankingNumber.textSize = 10f
                binding.ivRankingIcon.visibility = View.GONE
                binding.tvRankingNumber.visibility = View.VISIBLE
                binding.tvRankingNumber.text = "未上榜"
            } else {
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
                    binding.ivRankingIcon.visibility = View.GONE
                    binding.tvRankingNumber.visibility = View.VISIBLE
                    binding.tvRankingNumber.text = it.myRankNo + ""
                }
            }
            binding.intimacy.text = it.myIntimacyValue
            binding.intimacyValue.text = it.myIntimacyValue
            // Gender comes from the loaded AI details, falling back to 0 if the config has not
            // arrived; the whole list is redrawn.
            rankingAdapter?.setData(it.topList, aiDetailsData?.gender?:0)
            rankingAdapter?.notifyDataSetChanged()
        }
        // Fires after the selectAi button's request; every emission opens a new picker.
        viewModel.intimacyListResult.observe(this) {
            LogUtil.d(TAG, "intimacyListResult: $it")
            showSelectAIDialog(it)
        }
        // Stores the details, then asks for the ranking of the current aiAdConfigId using the
        // stored "GENDER" preference (default 0). This is why refresh and onResume only need to
        // reload the config.
        viewModel.getAiAdConfigResult.observe(this) {
            LogUtil.d(TAG, "getAiAdConfigResult: $it")
            aiDetailsData = it
            GlideUtil.loadImage(this, it.avatar, binding.aiImg)
            binding.aiName.text = it.aiName
            viewModel.ranking(aiAdConfigId, SpUtil.getInt(this,"GENDER",0))
        }
        // Only a true result shows the toast and reloads the ranking so the new nickname can
        // appear; false is ignored silently.
        viewModel.userInfoUpdateResult.observe(this) {
            LogUtil.d(TAG, "userInfoUpdateResult: $it")
            if (it) {
                ToastUtil.showMessage("更改成功，请等待审核")
                viewModel.ranking(aiAdConfigId, SpUtil.getInt(this,"GENDER",0))
            }
        }
        // Writes intimacyAfter straight into both labels without reloading the ranking, so the
        // rank number stays as last loaded. The dialog gets intimacyAdd, e.g. an add of 5 shows
        // "5".
        viewModel.aiIntimacyAddResult.observe(this) {
            binding.intimacy.text = "${it.intimacyAfter}"
            binding.intimacyValue.text = "${it.intimacyAfter}"
            showAgainUnlockDialog("${it.intimacyAdd}")
        }
        // A null or empty nickname is replaced in both labels by one generated from
        // App.userInfo.id; a null result still prints "用户ID：null" through the string template.
        viewModel.userInfoDetailResult.observe(this) {
            if (TextUtils.isEmpty(it?.userNickname)) {
                //生成用户昵称
                binding.name.text = NicknameGenerator.generate(App.userInfo.id)
                binding.nickName.text = NicknameGenerator.generate(App.userInfo.id)
            } else {
                binding.name.text = it?.userNickname
                binding.nickName.text = it?.userNickname
            }
            binding.userId.text = "用户ID：${it?.userId}"
        }
    }

    /**
     * Adapter and layout manager are attached before any request, so the first ranking result has
     * an adapter to fill.
     */
    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").toString()
        rankingAdapter = IntimacyRankingAdapter(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = rankingAdapter
        GlideUtil.loadGif(this,R.drawable.ic_rank_climbing, binding.intimacyUp)
        setDefaultHeadImages()
        viewModel.getAiAdConfig(aiAdConfigId)
        viewModel.userInfoDetail()
    }
    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }
        binding.changeNickname.setOnClickListener {
            showChangeAppellationDialog()
            //行为埋点
            viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.value,
                "other", "userClick",
                "排行榜", BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc,
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc, "", "启动页", "")
        }
        // Each click gets a fresh ad group id. The lambda passed to RewardAdStateDelegate is what
        // requests the intimacy add with the loaded AI's id; when it runs is decided by that
        // delegate. If the config has not loaded yet, the template sends the text "null".
        binding.intimacyUp.setOnClickListener {
            LogUtil.d("IntimacyRankingFragment", "intimacyUp---Click")
            val adGroupId = AdIdGenerator.generateIdForAdGroupId()
            AdShowManager.showRewardAd(this, object : RewardAdStateDelegate(adsViewModel, AdTrigger.AI_RANK_INTIMACY_UP.value, adGroupId, false, 0, loadingDialog, {
                viewModel.aiIntimacyAdd("${aiDetailsData?.id}","reward_video")
            }) {
                private var isComplete = false
                override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                    super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                    if (isRewardValid) {
                        isComplete = true
                    }
                }
                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                }
            }, false)
            //行为埋点
            viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.value,
                "other", "userClick",
                "排行榜", BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc, "", "启动页", "")
        }
        // Asks for the AI list with an empty first argument and the stored gender; the
        // intimacyListResult observer opens the picker.
        binding.selectAi.setOnClickListener {
            viewModel.intimacyList("",SpUtil.getInt(this,"GENDER",0))
            //行为埋点
            viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.value,
                "other", "userClick",
                "排行榜", BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc, "", "启动页", "")
        }
        rankingAdapter?.setOnItemClickListener(object : IntimacyRankingAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RankingData) {
            }
        })
        // finishRefresh is called right after the requests are sent, so the spinner stops before
        // the new data arrives.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.getAiAdConfig(aiAdConfigId)
            viewModel.userInfoDetail()
            it.finishRefresh()
        }
    }
    /**
     * Reloads the config, and through its observer the ranking, every time the screen returns. On
     * first start this and initData both send the request, so it is loaded twice.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getAiAdConfig(aiAdConfigId)
    }
    private fun setDefaultHeadImages() {
        binding.mineHeadImg.setImageResource(R.drawable.ic_head_img)
        binding.img.setImageResource(R.drawable.ic_head_img)
    }
    /**
     * Sure dismisses the dialog and sends the nickname as given, possibly null; success or failure
     * is reported only through userInfoUpdateResult.
     */
    private fun showChangeAppellationDialog(){
        val dialog = ChangeAppellationDialog(this)
        dialog.setTipListener(object : ChangeAppellationDialog.TipListener {
            override fun sure(nicknameStr: String?) {
                dialog.dismiss()
                viewModel.userInfoUpdate(nicknameStr)
                //行为埋点
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.value,
                    "other", "userClick",
                    "排行榜", BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc, "", "启动页", "")
            }

            override fun close() {
                //行为埋点
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.value,
                    "other", "userClose",
                    "排行榜", BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc, "", "启动页", "")
            }
        })
        dialog.show()

        //行为埋点
        viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.value,
            "other", "userInto",
            "排行榜", BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc, "", "启动页", "")
    }
    /**
     * Opens the AI picker built from the intimacy list result.
     */
    private fun showSelectAIDialog(aiList: List<AIDetailsData>) {
        val dialog = RankSelectAIDialog(this,aiList)
        dialog.setTipListener(object : RankSelectAIDialog.TipListener {
            override fun sure(aiId: String?) {
                // A null choice sets the id to "", and the following aiId?:aiAdConfigId calls then
                // also send "". The ranking is requested here and again when the config result
                // arrives.
                aiAdConfigId = aiId?:""
                viewModel.getAiAdConfig(aiId?:aiAdConfigId)
                viewModel.ranking(aiId?:aiAdConfigId, SpUtil.getInt(this@RankingActivity,"GENDER",0))
                dialog.dismiss()
                //行为埋点
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.value,
                    "other", "userClick",
                    "排行榜", BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc,
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc, "", "启动页", "")
            }
        })
        dialog.show()
    }
    /**
     * Unlike the intimacy-up button, this path requests the add only in onAdClose and only after
     * onReward reported a valid reward. It sends aiAdConfigId rather than the loaded AI's id. A
     * successful add emits aiIntimacyAddResult again, which opens this dialog again, so the chain
     * repeats for as long as the user keeps watching.
     */
    fun showAgainUnlockDialog(num:String) {
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val dialog = AgainUnlockDialog(this, num)
        dialog.setTipListener(object : AgainUnlockDialog.TipListener {
            override fun lookAds() {
                AdShowManager.showRewardAd(this@RankingActivity, object : RewardAdStateDelegate(adsViewModel, AdTrigger.AI_AGAIN_LOOK.value, adGroupId, false, 0, loadingDialog, {

                }) {
                    // Set in onReward and read in onAdClose, so the reward must be reported before
                    // the ad closes for the add to be sent.
                    private var isComplete = false
                    override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                        if (isRewardValid) {
                            isComplete = true
                        }
                    }
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        if (isComplete) {
                            //领取成功，刷新信息
                            viewModel.aiIntimacyAdd("$aiAdConfigId","reward_video")
                        }
                    }
                }, false)
                //行为埋点
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.value,
                    "other", "userClick",
                    "排行榜", BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc, "", "启动页", "")
            }
            override fun close() {
                //行为埋点
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.value,
                    "other", "userClose",
                    "排行榜", BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc, "", "启动页", "")
            }
            // Fills the dialog's container with a native ad; the !! throws if the dialog passes a
            // null container.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(this@RankingActivity, nativeAdView!!, object : NativeAdStateDelegate(adsViewModel, AdTrigger.AI_TIMER_DIALOG_NATIVE.value){
                }, false)
            }
        })
        // The show event is logged after the dialog is displayed, whichever button the user later
        // presses.
        dialog.show()
        //行为埋点
        viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.value,
            "other", "userInto",
            "排行榜", BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc, "", "启动页", "")
    }
}
