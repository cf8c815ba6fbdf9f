package com.torrara.archive.data.model.remote.square

/**
 * One message in a story room; senderType is "USER" or "AI".
 */
data class StoryChatHistoryData(
    val id: String? = null,
    val senderType: String? = null,
    val senderName: String? = null,
    val avatar: String? = null,
    val content: String? = null
)
