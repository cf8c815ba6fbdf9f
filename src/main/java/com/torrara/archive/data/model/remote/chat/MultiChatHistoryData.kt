package com.torrara.archive.data.model.remote.chat

/**
 * One message in a multi-role room; senderType is "USER" or "AI".
 */
data class MultiChatHistoryData(
    val id: String? = null,
    val aiId: Int = 0,
    val senderType: String? = null,
    val senderName: String? = null,
    val avatar: String? = null,
    val content: String? = null
)
