package com.torrara.archive.data.api

/**
 * The role to suggest replies to.
 */
data class ChatInspireRepliesRequest(
    val aiId: String
)
