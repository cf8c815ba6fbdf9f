package com.torrara.archive.ad

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.cssky.adadapter.CsAdSdk
import com.cssky.adadapter.NativeAd
import com.cssky.adadapter.NativeAdListener
import com.cssky.adadapter.RewardAdListener
import com.cssky.adadapter.RewardVideoAd
import com.cssky.adadapter.SplashAd
import com.cssky.adadapter.SplashAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ad.adaction.SplashAdStateDelegate

/**
 * 广告展示管理：every ad goes through here to the ad SDK, and its events back to the delegate
 * (on the main thread).
 */
object AdShowManager {

    /** Starts the ad SDK with the app id from Config; onSuccess runs on the main thread. */
    fun init(context: Context, onSuccess: () -> Unit) {
        CsAdSdk.init(context, Config.adConfig?.id, onSuccess)
    }

    fun showSplashAd(activity: Activity, container: ViewGroup, delegate: SplashAdStateDelegate) {
        SplashAd(activity).loadAndShow(container, object : SplashAdListener {
            override fun onLoadSuccess(adEcpmInfo: AdEcpmInfo) = delegate.onLoadSuccess(adEcpmInfo)
            override fun onLoadFail(errMsg: String) = delegate.onLoadFail(errMsg)
            override fun onShowSuccess(adEcpmInfo: AdEcpmInfo) = delegate.onShowSuccess(adEcpmInfo)
            override fun onShowFail(errMsg: String) = delegate.onShowFail(errMsg)
            override fun onAdClick(adEcpmInfo: AdEcpmInfo) = delegate.onAdClick(adEcpmInfo)
            override fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo) = delegate.onAdClose(closeType, adEcpmInfo)
        })
    }

    /**
     * Shows the delegate's loading dialog until the ad is on screen.
     * @param autoLoadNextAd preload the next reward ad when this one closes
     */
    fun showRewardAd(activity: Activity, delegate: RewardAdStateDelegate, autoLoadNextAd: Boolean = false) {
        delegate.loadingDialog?.show()
        CsAdSdk.load(CsAdSdk.TYPE_REWARD) {
            if (activity.isFinishing) {
                delegate.loadingDialog?.dismiss()
                return@load
            }
            RewardVideoAd(activity, delegate.immersiveEnabled, delegate.showSlideUpText).show(object : RewardAdListener {
                override fun onAdShow(adEcpmInfo: AdEcpmInfo, transId: String) = delegate.onAdShow(adEcpmInfo, transId)
                override fun onReward(adEcpmInfo: AdEcpmInfo, transId: String, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) =
                    delegate.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)

                override fun onAdClose(adEcpmInfo: AdEcpmInfo, transId: String) {
                    delegate.onAdClose(adEcpmInfo, transId)
                    if (autoLoadNextAd) preRewardAd(activity)
                }
            })
        }
    }

    /**
     * Puts a native ad into the container.
     * @param autoLoadNextAd preload the next native ad once this one shows
     */
    fun showNativeAd(activity: Activity, container: ViewGroup, delegate: NativeAdStateDelegate, autoLoadNextAd: Boolean = false) {
        CsAdSdk.load(CsAdSdk.TYPE_NATIVE) {
            if (activity.isFinishing) return@load
            NativeAd(activity).show(container, object : NativeAdListener {
                override fun onAdShow(adEcpmInfo: AdEcpmInfo) = delegate.onAdShow(adEcpmInfo)
            })
            if (autoLoadNextAd) CsAdSdk.preload(CsAdSdk.TYPE_NATIVE)
        }
    }

    fun preRewardAd(activity: Activity) {
        CsAdSdk.preload(CsAdSdk.TYPE_REWARD)
    }

    fun preIntersAd(activity: Activity) {
        CsAdSdk.preload(CsAdSdk.TYPE_INTERSTITIAL)
    }
}
