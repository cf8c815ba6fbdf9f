/*
 * Shows a moments image that stays blurred until the user unlocks it, either as a VIP or by
 * finishing enough reward ads. initData combines the saved "friend_moments_unlock" flag with
 * App.isVIP() and passes the result to updateImageState. That method switches between a blurred
 * Glide load and the plain drawable, and hides or shows the ad button. The click handler counts
 * finished ads against the adCount configured for "MOMENTS". When the count is reached it saves
 * the flag, so later launches start unlocked.
 */
package com.torrara.archive.ui.activity.role

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.cssky.adadapter.model.AdEcpmInfo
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
import com.torrara.archive.databinding.ActivityFriendBinding
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.home.HomeViewModel
import jp.wasabeef.glide.transformations.BlurTransformation

class FriendActivity : BaseActivity<ActivityFriendBinding, HomeViewModel>() {
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    /**
     * Generated once per activity instance, so every reward ad shown from this screen reports the
     * same group id.
     */
    val sceneGroupId: String = AdIdGenerator.generateIdForAdGroupId()

    override fun getViewBinding(): ActivityFriendBinding {
        return ActivityFriendBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
    }

    /**
     * Counts finished reward ads for this activity instance only; it is not saved, so reopening
     * the screen restarts the count at zero.
     */
    private var adsNum=0
    override fun initData() {
        super.initData()
        // Falls back to 1 when there is no "MOMENTS" config, so the label then reads 0/1.
        val adCount = AppDataManager.getUnlockConfigByCode("MOMENTS")?.adCount ?: 1
        binding.tvVideoUnlock.text="视频解锁($adsNum/$adCount)"
        // 根据解锁状态，动态更新图片的显示
        val isUnlocked = SpUtil.getBoolean(this, "friend_moments_unlock", false) || App.isVIP()

        updateImageState(isUnlocked)
        FontManager.applyFont(binding.title, 2)
    }
    /**
     * 根据解锁状态更新图片（清晰 vs 模糊）
     */
    private fun updateImageState(isUnlocked: Boolean) {
        if (isUnlocked) {
            // 如果已解锁：显示清晰图片
            Glide.with(this).clear(binding.img) // 先清除旧的Target
            // Clearing first stops a pending blurred request from landing on the view after the
            // clear drawable is set.
            binding.img.setImageResource(R.drawable.ic_user_friend_content)
            binding.lookAds.visibility = View.GONE
        } else {
            // 如果未解锁：显示模糊图片
            Glide.with(this)
                .load(R.drawable.ic_user_friend_content) // 假设 @drawable/ic_user_friend_content 是高清图
                .placeholder(R.drawable.ic_user_friend_content)
                .skipMemoryCache(false) // 允许缓存
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 4)))
                .into(binding.img)
            binding.lookAds.visibility = View.VISIBLE
        }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }
        binding.lookAds.setOnClickListener {
            // VIP users unlock at once, and the unlock is saved the same way as after the ads.
            if (App.isVIP()) {
                SpUtil.putBoolean(this, "friend_moments_unlock", true)
                updateImageState(true)
                return@setOnClickListener
            }
            // Runs for each finished ad and does not read its Boolean argument. With adCount 3,
            // the third run makes adsNum 3, and 3 >= 3 unlocks. If the config is missing, the
            // fallback here is 0, so the first run unlocks.
            val onComplete: (Boolean) -> Unit = {
                adsNum++
                val adCount = AppDataManager.getUnlockConfigByCode("MOMENTS")?.adCount ?: 0
                binding.tvVideoUnlock.text="视频解锁($adsNum/$adCount)"
                if (adsNum>=adCount) {
                    SpUtil.putBoolean(this, "friend_moments_unlock", true)
                    updateImageState(true)
                }
            }
            AdShowManager.showRewardAd(
                this,
                object : RewardAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_FRIEND_MOMENTS_UNLOCK.value,
                    sceneGroupId,
                    false,
                    0,
                    loadingDialog,
                    onComplete
                ) {
                    // 广告关闭后弹出引流弹窗
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        // Runs the delegate's own close handling before the activity shows its
                        // drainage dialog.
                        super.onAdClose(adEcpmInfo, transId)
                        this@FriendActivity.showDrainageDialog()
                    }
                },
                false
            )


        }
    }
}
