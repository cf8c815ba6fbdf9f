package com.torrara.archive.data.api

/**
 * Raise the intimacy with a role; type is the reason, e.g. "reward_video".
 */
data class IntimacyAddRequest(
    val aiId: String,
    val type: String
)
