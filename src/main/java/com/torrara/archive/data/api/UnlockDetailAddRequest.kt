package com.torrara.archive.data.api

/**
 * Record a role as unlocked; adGroupId is empty for members, cmdScene is where it happened.
 */
data class UnlockDetailAddRequest(
    val aiId: String,
    val unlockType: String,
    val adGroupId: String,
    val cmdScene: String
)
