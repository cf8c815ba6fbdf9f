package com.torrara.archive.data.api

/**
 * The story room to suggest replies for.
 */
data class StoryChatInspireRepliesRequest(
    val roomId: String
)
