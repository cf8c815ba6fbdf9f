package com.torrara.archive.data.model.remote.chat

/**
 * The messages a send added: the user's message first, then the roles' replies.
 */
data class MultiChatSendData(
    val messages: List<MultiChatHistoryData> = emptyList()
)
