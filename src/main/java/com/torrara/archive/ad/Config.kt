package com.torrara.archive.ad

import com.torrara.archive.data.model.remote.system.AdConfig

/**
 * 广告配置：the ad settings from the server's system config, read when the ad SDK starts.
 */
object Config {

    var adConfig: AdConfig? = null
        private set

    fun setAdConfig(ad: AdConfig) {
        adConfig = ad
    }
}
