package com.torrara.archive.data.api

/**
 * The multi-role room whose messages are asked.
 */
data class MultiChatHistoryRequest(
    val roomId: String
)
