package com.torrara.archive.ad.adaction

import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * 开屏广告状态代理：the show of the splash ad is reported under adTrigger.
 */
open class SplashAdStateDelegate(
    private val adsViewModel: AdsViewModel,
    private val adTrigger: String
) {

    open fun onLoadSuccess(adEcpmInfo: AdEcpmInfo?) {}

    open fun onLoadFail(errMsg: String) {}

    open fun onShowSuccess(adEcpmInfo: AdEcpmInfo?) {
        adsViewModel.adExposure(adTrigger, "", adEcpmInfo)
    }

    open fun onShowFail(errMsg: String) {}

    open fun onAdClick(adEcpmInfo: AdEcpmInfo?) {}

    /** @param closeType SplashAd.CLOSE_TYPE_SKIP or SplashAd.CLOSE_TYPE_TIME_OVER */
    open fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo?) {}
}
