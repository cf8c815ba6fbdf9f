package com.torrara.archive.data.api

/**
 * An ad shown: its trigger, its ad group and the eCPM the ad reported.
 */
data class ExposureDetailRequest(
    val adTrigger: String,
    val adGroupId: String,
    val ecpm: String
)
