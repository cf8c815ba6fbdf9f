package com.torrara.archive.data.model.remote.system

/**
 * Ad rules for one kind of user; cycleDays/cycleRounds cap the front ads per cycle.
 */
data class UserAdConfig(
    val pageInterstitialPages: List<PageInterstitialPages>? = null,
    val interstitialPositionConfig: List<InterstitialPositionConfig>? = null,
    val pageInterstitialAdEnabled: Boolean? = null,
    val bannerAdEnabled: Boolean? = null,
    val feedAdEnabled: Boolean? = null,
    val rewardAdEnabled: Boolean? = null,
    val globalInterstitialAdEnabled: Boolean? = null,
    val cycleDays: Int? = null,
    val cycleRounds: Int? = null
)
