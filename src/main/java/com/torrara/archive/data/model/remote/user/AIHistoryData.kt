package com.torrara.archive.data.model.remote.user

/**
 * A page of the chat with one role, newest first.
 */
data class AIHistoryData(
    val records: List<AIHistoryItem> = emptyList(),
    val total: Int = 0
)
