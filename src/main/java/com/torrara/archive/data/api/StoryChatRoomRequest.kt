package com.torrara.archive.data.api

/**
 * The story room asked.
 */
data class StoryChatRoomRequest(
    val roomId: String
)
