package com.torrara.archive.data.api

/**
 * The story room whose messages are asked.
 */
data class StoryChatHistoryRequest(
    val roomId: String
)
