package com.torrara.archive.data.model.remote.system

/**
 * A page that shows an interstitial ad.
 */
data class PageInterstitialPages(
    val pageCode: String? = null
)
