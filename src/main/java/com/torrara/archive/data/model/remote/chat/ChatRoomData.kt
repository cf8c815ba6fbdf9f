package com.torrara.archive.data.model.remote.chat

/**
 * A chat record added by content/aiChat/add.
 */
data class ChatRoomData(
    val id: String? = null
)
