package com.torrara.archive.data.api

/**
 * The multi-role room to suggest replies for.
 */
data class MultiChatInspireRepliesRequest(
    val roomId: String
)
