package com.torrara.archive.data.api

/**
 * A message to a multi-role room.
 */
data class MultiChatSendRequest(
    val roomId: String,
    val content: String
)
