package com.torrara.archive.data.model.remote.system

/**
 * An interstitial position; enabled is "1" when on.
 */
data class InterstitialPositionConfig(
    val code: String? = null,
    val enabled: String? = null
)
