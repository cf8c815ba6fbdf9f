package com.torrara.archive.data.api

/**
 * The role whose chat count is asked.
 */
data class ChatDetailRequest(
    val aiId: String
)
