package com.torrara.archive.data.model.remote.ad

/**
 * Front-ad and splash settings from loadAllConfiguration (advertisement).
 */
data class AdData(
    var numberOfAds: Int? = null,
    var statusType: String? = null,
    val openScreenImage: String? = null,
    val imageJson: String? = null,
    val progressImageJson: String? = null,
    val titleOfAds: String? = null,
    val isMinor: String? = null,
    val buttonCooldown: Long? = null,
    val combineInterstitial: String? = null,
    val showPreJumpDialog: Int? = null
)
