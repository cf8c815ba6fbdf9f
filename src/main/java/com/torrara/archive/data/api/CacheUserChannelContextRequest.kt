package com.torrara.archive.data.api

/**
 * The channel the user came from.
 */
data class CacheUserChannelContextRequest(
    val channel: String,
    val subChannelId: String?
)
