/*
 * Runs the first onboarding step: it loads hobby tags into the label view, lets the user pick a
 * gender and at least one tag, and hands both to GuidanceActivity2. A 5 second timer started in
 * initData falls back to a login when no tag result has arrived. A successful login then refetches
 * unlock config, intimacy, tags and user info, and the tag result cancels the timer. Tapping the
 * hobby image opens role creation directly, or, when the permission check from onResume says an
 * unlock is needed, shows reward ads until the configured count is reached.
 */
package com.torrara.archive.ui.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.FontManager
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.role.GuideHobbyTagsData
import com.torrara.archive.databinding.ActivityGuidance1Binding
import com.torrara.archive.ui.activity.square.CreateRoleActivity
import com.torrara.archive.viewmodel.GuidanceViewModel
import com.torrara.archive.viewmodel.ads.AdsViewModel

class GuidanceActivity1 : BaseActivity<ActivityGuidance1Binding, GuidanceViewModel>() {

    /**
     * Stays 0 unless boy is tapped, so an untouched choice is sent the same as tapping girl; only
     * the boy button sets 1.
     */
    private var gender = 0

    /**
     * Kept in the same order as the labels given to labelView, so a selected label position
     * indexes straight into this list.
     */
    private var hobbyTags = emptyList<GuideHobbyTagsData>()

    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    /**
     * Counts rewarded ads finished on this screen; it is never reset here, so it only grows while
     * the activity lives.
     */
    private var roleAdsNum = 0
    /**
     * Starts true, so the hobby image opens role creation until the first permission result
     * reports that an unlock is needed.
     */
    private var createPermission = true
    /**
     * Number of rewarded ads required to unlock role creation; it falls back to 1 when no config
     * exists for this code.
     */
    private var createRoleNum: Int =
        AppDataManager.getUnlockConfigByCode("CUSTOM_ROLE_CREATE")?.adCount ?: 1

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Fallback login, run only if a non-empty BOX_ID is stored; it uses the system info ad id, or
     * a default string when there is none.
     */
    private val hobbyTagsTimeoutRunnable = Runnable {
        val adId = AppDataManager.getSystemInfoData()?.ad?.id ?: "0"
        val boxId = SpUtil.getString(this, "BOX_ID", "")
        if (boxId.isNullOrEmpty().not()) {
            App.loginViewModel.login(adId)
        }
    }


    override fun getViewBinding(): ActivityGuidance1Binding = ActivityGuidance1Binding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<GuidanceViewModel> = GuidanceViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // Only a result with a non-empty token triggers the reloads; a null result or an empty
        // token is ignored.
        App.loginViewModel.loginResult.observe(this) {
            if (it != null && it.token.isNotEmpty()) {
                viewModel.unlockConfigGetAll()
                viewModel.getAiIntimacy()
                viewModel.guideHobbyTags()
                viewModel.findUserInfo()
            }
        }

        // Each result cancels any pending timeout and fully replaces the stored tags and the shown
        // labels.
        viewModel.guideHobbyTagsResult.observe(this) { data ->
            handler.removeCallbacks(hobbyTagsTimeoutRunnable)
            hobbyTags = data
            binding.labelView.setLabels(data.map { it.tagName })
            // 由于标签是在接口请求成功后才添加的，需要重新应用字体
            FontManager.applyFont(binding.labelView, 0)
        }
        // Refreshed on every onResume, so this flag follows the latest server answer.
        viewModel.customCreatePermissionResult.observe(this) {
            if (it.needUnlock) {
                createPermission = false
            } else {
                createPermission = true
            }
        }

        viewModel.customRoleUnlockResult.observe(this) { unlocked ->
            if (unlocked) {
                // 跳转到创建界面
                startActivity(Intent(this, CreateRoleActivity::class.java))
            }
        }
    }

    override fun initData() {
        super.initData()
        // 设置超时，如果5秒内未收到响应，则走兜底登录
        handler.postDelayed(hobbyTagsTimeoutRunnable, 5000)
        viewModel.guideHobbyTags()
    }

    override fun initClick() {
        super.initClick()
        // Disabled until a label is chosen; the listener recomputes on every tap, so deselecting
        // all labels disables it again.
        binding.nextBtn.isEnabled = false
        binding.labelView.setOnLabelClickListener { v, data, position ->
            binding.nextBtn.isEnabled = binding.labelView.selectLabels.size > 0
        }
        // Skip path: stores gender 0 and the guidance flag, submits with null gender and tags, and
        // opens MainActivity at once without waiting for the submit result.
        binding.jumpBtn.setOnClickListener {
            SpUtil.putInt(this, "GENDER", 0)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmit(
                null,
                null,
                "",
                "",
                "1"
            )
            startActivity(Intent(this, MainActivity::class.java).putExtra("first", 1))
        }
        binding.nextBtn.setOnClickListener {
            // Selected positions map to tag ids and are wrapped in an ArrayList so the extra is
            // Serializable for GuidanceActivity2 to read back.
            val tagIds = binding.labelView.selectLabels.mapNotNull {
                hobbyTags[it].id
            }
            startActivity(
                Intent(this, GuidanceActivity2::class.java)
                    .putExtra("gender", gender)
                    .putExtra("tagIds", ArrayList(tagIds))
            )
        }
        binding.hobbyImg.setOnClickListener {
            if (createPermission) {
                startActivity(Intent(this, CreateRoleActivity::class.java))
            } else {
                val adGroupId = AdIdGenerator.generateIdForAdGroupId()
                val trigger = AdTrigger.AI_SQUARE_CREATE_ROLE_UNLOCK.value
                // Each reward adds one to roleAdsNum. With createRoleNum 2, the first reward makes
                // it 1 and nothing happens; the second makes it 2, which reports the behavior and
                // requests customRoleUnlock, and a true result opens CreateRoleActivity.
                AdShowManager.showRewardAd(
                    this,
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        trigger,
                        adGroupId,
                        false,
                        0,
                        loadingDialog,
                        { _ ->
                            roleAdsNum++
                            if (roleAdsNum >= createRoleNum) {
                                // 上报自创角色解锁
                                viewModel.behaviorAdd(
                                    BehaviorTrigger.AI_SQUARE_EVENT.value,
                                    "other",
                                    "other",
                                    "广场页面",
                                    BehaviorTrigger.AI_SQUARE_EVENT.desc,
                                    BehaviorTrigger.AI_SQUARE_EVENT.desc,
                                    "自创角色解锁成功",
                                    "首页",
                                    ""
                                )
                                viewModel.customRoleUnlock(adGroupId)
                            }
                        }
                    ) {},
                    false
                )
            }
        }
        // Highlights boy, resets girl and records gender 1.
        binding.boy.setOnClickListener {
            binding.boyImg.setImageResource(R.drawable.ic_boy_true)
            binding.girlImg.setImageResource(R.drawable.ic_girl_false)
            binding.boyText.setTextColor(resources.getColor(R.color.color_796))
            binding.girlText.setTextColor(resources.getColor(R.color.white))
            gender = 1
        }
        binding.girl.setOnClickListener {
            binding.boyImg.setImageResource(R.drawable.ic_boy_false)
            binding.girlImg.setImageResource(R.drawable.ic_girl_true)
            binding.boyText.setTextColor(resources.getColor(R.color.white))
            binding.girlText.setTextColor(resources.getColor(R.color.color_796))
            gender = 0
        }
    }

    /**
     * Rechecks create permission each time the screen returns, for example after coming back from
     * role creation.
     */
    override fun onResume() {
        super.onResume()
        viewModel.customCreatePermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending timeout so the fallback login cannot run after this screen is gone.
        handler.removeCallbacks(hobbyTagsTimeoutRunnable)
    }
}
