package com.torrara.archive.ui.activity.chat

import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.viewmodel.ads.AdsViewModel

//信息流广告状态代理
class NativeAdViewStateDelegate(model: AdsViewModel, adPosition: String) :
    NativeAdStateDelegate(model, adPosition) {

}
