package com.torrara.archive.data.api

/**
 * A message to a role; the reply is streamed back.
 */
data class ChatCompletionsRequest(
    val aiId: String,
    val content: String
)
