package com.torrara.archive.data.model.remote.user

/**
 * One chat message; role is "user" or "assistant".
 */
data class AIHistoryItem(
    val id: String? = null,
    val role: String? = null,
    val content: String? = null
)
