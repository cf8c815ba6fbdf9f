package com.torrara.archive.data.api

/**
 * A page (current from 1, size per page) of the chat with a role.
 */
data class AiHistoryInfoRequest(
    val aiId: String,
    val current: Int,
    val size: Int
)
