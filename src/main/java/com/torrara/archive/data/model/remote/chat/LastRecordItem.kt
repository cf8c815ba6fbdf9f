package com.torrara.archive.data.model.remote.chat

/**
 * The last message with one role.
 */
data class LastRecordItem(
    val aiId: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null,
    val lastMessage: String? = null,
    val updateTime: String? = null
)
