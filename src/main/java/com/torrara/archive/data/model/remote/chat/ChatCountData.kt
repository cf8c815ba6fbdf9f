package com.torrara.archive.data.model.remote.chat

/**
 * How many messages the user has sent to the role.
 */
data class ChatCountData(
    val chatCount: Int = 0
)
