package com.torrara.archive.data.api

/**
 * Unlock after the reward ads of adGroupId.
 */
data class AdGroupRequest(
    val adGroupId: String
)
