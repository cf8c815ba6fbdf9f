package com.torrara.archive.data.model.remote.chat

/**
 * A page of the last message with each role.
 */
data class LastRecordData(
    val records: List<LastRecordItem> = emptyList(),
    val total: Int = 0
)
