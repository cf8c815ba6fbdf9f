package com.torrara.archive.data.api

/**
 * Unlock something of a role after the reward ads of adGroupId.
 */
data class AiAdUnlockRequest(
    val aiId: String?,
    val adGroupId: String
)
