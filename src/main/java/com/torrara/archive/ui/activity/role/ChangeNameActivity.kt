/*
 * Lets the user view and edit the exclusive name, background persona and role relation stored for
 * one AI config, whose id, name and image come from the launching intent. initData reads those
 * extras and requests the stored identity. The get and unlock responses arrive through LiveData
 * observers and fill the screen through setData. Both locked fields open only through rewarded
 * ads: the background persona after one reward, the role relation once roleRelationAdsWatched
 * reaches adCount. Each then calls its unlock request, whose response redraws the fields. Entry,
 * clicks and ad outcomes are each logged with viewModel.behaviorAdd.
 */
package com.torrara.archive.ui.activity.role

import android.view.View
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.App
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.common.utils.GradientTextUtil
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.chat.IdentitySaveData
import com.torrara.archive.databinding.ActivityChangeNameBinding
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.chat.ChangeNameViewModel

class ChangeNameActivity : BaseActivity<ActivityChangeNameBinding, ChangeNameViewModel>() {

    private val TAG = "ChangeNameActivity"
    /**
     * Counts rewards earned toward the role-relation unlock on this activity instance. In the
     * shown code it is only incremented, so a recreated activity starts again from 0.
     */
    var roleRelationAdsWatched = 0
    /**
     * Filled in initData from the intent; used as the key for every identity request and in every
     * behavior label.
     */
    var aiAdConfigId = ""
    var aiAdConfigName = ""
    private var aiAdConfigImg = ""
    /**
     * Generated once per activity, so every role-relation ad shown on this screen shares one
     * group id, and the same id goes to the unlock request. The background-persona unlock
     * instead makes a new id per click.
     */
    val adGroupIdRole = AdIdGenerator.generateIdForAdGroupId()
    /**
     * Read once when the activity is created, so later config changes don't reach this screen. It
     * is null when no "ROLE_RELATION" config is found, and then one ad unlocks the relation.
     */
    var adCount = AppDataManager.getUnlockConfigByCode("ROLE_RELATION")?.adCount
    /**
     * Resolved on first use to the app-wide AdsViewModel, which is handed to every
     * RewardAdStateDelegate this screen creates.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(): ActivityChangeNameBinding {
        return ActivityChangeNameBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ChangeNameViewModel> {
        return ChangeNameViewModel::class.java
    }

    /**
     * The get, role-relation unlock and background-persona unlock responses all redraw the screen
     * through setData. Each uses !!, so a null response throws.
     */
    override fun initObserver() {
        super.initObserver()
        // A save only shows a toast and does not call setData, so the fields keep what the user
        // typed.
        viewModel.identitySaveResult.observe(this) { data ->
            ToastUtil.showMessage("保存成功")
        }
        viewModel.identityGetResult.observe(this) { data ->
            setData(data!!)
        }
        viewModel.identityUnlockRoleRelationResult.observe(this) { data ->
            setData(data!!)
        }
        viewModel.identityUnlockBgPersonaResult.observe(this) { data ->
            setData(data!!)
        }
    }

    /**
     * The extras must be read before identityGet, because that request is keyed by aiAdConfigId.
     */
    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        // getStringExtra returns null for a missing extra, and toString() on that null gives the
        // text "null", which is then sent as the id.
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").toString()
        aiAdConfigName = intent.getStringExtra("aiAdConfigName").toString()
        aiAdConfigImg = intent.getStringExtra("aiAdConfigImg").toString()
        GlideUtil.loadImage(this, aiAdConfigImg, binding.avatar)
        binding.nameTitle.setText("${aiAdConfigName}对我的专属称呼")
        binding.relationshipTitle.setText("${aiAdConfigName}和我的关系")
        LogUtil.d(TAG, "aiAdConfigId: $aiAdConfigId")
        viewModel.identityGet(aiAdConfigId)
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHANGE_NAME_EVENT.value, "other", "userInto",
            "专属身份页", BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
            BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
            "专属身份页展示-${aiAdConfigId}-$aiAdConfigName", "启动页", ""

        )
    }

    override fun initClick() {
        super.initClick()

        binding.button.setOnClickListener {
            // Only the exclusive name is required; a blank background persona or role relation is
            // still sent as-is.
            if (binding.exclusiveName.text.toString().isNotBlank()) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_CHANGE_NAME_EVENT.value, "other", "userClick",
                    "专属身份页", BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                    BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                    "点击保存-${aiAdConfigId}-$aiAdConfigName", "启动页", ""

                )
                viewModel.identitySave(
                    aiAdConfigId,
                    binding.exclusiveName.text.toString(),
                    binding.bgPersona.text.toString(),
                    binding.roleRelation.text.toString()
                )
            } else {
                ToastUtil.showMessage("请输入专属名称")
            }

        }
        binding.bgPersonaLock.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value, "other", "userClick",
                "专属身份页", BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                "点击背景人设解锁-${aiAdConfigId}-$aiAdConfigName", "启动页", ""

            )

            // A fresh id for each click, used both as the ad's group id and in the unlock call
            // for that same ad view.
            val adGroupId = AdIdGenerator.generateIdForAdGroupId()

            // The adGroupId captured here is the same value passed to identityUnlockBgPersona, so
            // that unlock is tied to this one ad view.
            AdShowManager.showRewardAd(
                this,
                object : RewardAdStateDelegate(
                    adsViewModel = adsViewModel,
                    adTrigger = AdTrigger.AI_LOOK_ADS_UNLOCK_BG_PERSONA.value,
                    adGroupId = adGroupId,
                    loadingDialog = loadingDialog,
                    handleRewardArrived = { success ->
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_CHANGE_NAME_EVENT.value, "other", "other",
                            "专属身份页", BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                            BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                            "背景人设解锁成功-$aiAdConfigId-$aiAdConfigName", "启动页", ""

                        )
                        viewModel.identityUnlockBgPersona(aiAdConfigId, adGroupId)
                    }) {
                    // super.onAdClose runs first so the delegate's own close handling is done
                    // before the reward check. If no reward arrived, only a failure event is
                    // logged and the field stays locked.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        if (!isRewardArrived()) {
                            viewModel.behaviorAdd(
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value, "other", "other",
                                "专属身份页", BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                "背景人设解锁失败-$aiAdConfigId-$aiAdConfigName", "启动页", ""

                            )
                        }
                    }
                },
                false
            )
        }
        binding.roleRelationLock.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value, "other", "userClick",
                "专属身份页", BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                "点击人物关系解锁-${aiAdConfigId}-$aiAdConfigName", "启动页", ""

            )

            // Each reward raises the counter and updates the progress label. The unlock request is
            // sent only when the counter reaches the threshold, and a null adCount counts as 1.
            // For example, with adCount 3, the first reward shows (1/3) and the third one sends
            // identityUnlockRoleRelation.
            AdShowManager.showRewardAd(
                this, object : RewardAdStateDelegate(
                    adsViewModel = adsViewModel,
                    adTrigger = AdTrigger.AI_LOOK_ADS_UNLOCK_ROLE_RELATION.value,
                    adGroupId = adGroupIdRole,
                    loadingDialog = loadingDialog,
                    handleRewardArrived = {
                        roleRelationAdsWatched++
                        binding.tvRoleRelationLock.setText("视频解锁（$roleRelationAdsWatched/$adCount）")
                        if (roleRelationAdsWatched >= (adCount ?: 1)) {
                            viewModel.behaviorAdd(
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value, "other", "other",
                                "专属身份页", BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                "专属关系解锁成功-$aiAdConfigId-$aiAdConfigName", "启动页", ""

                            )
                            viewModel.identityUnlockRoleRelation(aiAdConfigId, adGroupIdRole)
                        }
                    }) {
                    // Same close handling as the background-persona ad. A closed ad without a
                    // reward does not change roleRelationAdsWatched.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        if (!isRewardArrived()) {
                            viewModel.behaviorAdd(
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value, "other", "other",
                                "专属身份页", BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                "专属关系解锁失败-$aiAdConfigId-$aiAdConfigName", "启动页", ""

                            )
                        }
                    }
                }, false
            )
        }
    }

    /**
     * A null exclusiveName, bgPersona or roleRelation leaves that field's current text in place
     * rather than clearing it, so a partial response does not wipe the user's input.
     */
    private fun setData(result: IdentitySaveData) {
        result.exclusiveName?.let {
            binding.exclusiveName.setText(it)
        }
        result.bgPersona?.let {
            binding.bgPersona.setText(it)
        }
        result.roleRelation?.let {
            binding.roleRelation.setText(it)
        }
        // The lock overlay follows the server flag on every response. It is hidden once a field is
        // unlocked and shown again whenever the flag is false.
        if (result.bgPersonaUnlocked) {
            binding.bgPersonaLock.visibility = View.GONE
        } else {
            binding.bgPersonaLock.visibility = View.VISIBLE
            // Always shows 0 of 1, because a single reward unlocks the background persona.
            binding.tvbgPersonaLock.setText("视频解锁（0/1）")
            GradientTextUtil.applyPinkGradient(binding.tvbgPersonaLock)
        }
        if (result.roleRelationUnlocked) {
            binding.roleRelationLock.visibility = View.GONE
        } else {
            binding.roleRelationLock.visibility = View.VISIBLE
            // Resets the shown progress to 0 whenever the relation is still locked, but
            // roleRelationAdsWatched is not reset. After a refresh, the label can therefore show
            // less progress than the counter holds.
            binding.tvRoleRelationLock.setText("视频解锁（0/$adCount）")
            GradientTextUtil.applyPinkGradient(binding.tvRoleRelationLock)
        }
    }
}
