package com.torrara.archive.data.api

/**
 * Unlock one album photo after the reward ads of adGroupId.
 */
data class AlbumUnlockRequest(
    val aiId: String,
    val albumId: String,
    val adGroupId: String
)
