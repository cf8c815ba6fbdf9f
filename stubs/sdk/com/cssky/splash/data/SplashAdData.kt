// Stand-in for the com.cssky splash SDK's SplashAdData: what the front-ad page shows and how many
// reward ads it asks for.
package com.cssky.splash.data

import java.io.Serializable

/**
 * @param imageJson background image: a url, or a JSON array of urls (the first is used)
 * @param buttonCooldown milliseconds the "看广告" button stays off after a press
 */
data class SplashAdData(
    val numberOfAds: Int,
    val imageJson: String?,
    val progressImageJson: String?,
    val titleOfAds: String?,
    val isMinor: Boolean,
    val buttonCooldown: Long
) : Serializable
