package com.torrara.archive.data.api

/**
 * A message to a story room.
 */
data class StoryChatSendRequest(
    val roomId: String,
    val content: String
)
