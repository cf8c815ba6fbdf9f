package com.torrara.archive.data.api

/**
 * Text to speak in a role's voice; msgId names the message, type "2" is a bedtime text.
 */
data class ChatTtsRequest(
    val aiId: String?,
    val content: String,
    val msgId: String,
    val type: String
)
