package com.torrara.archive.data.api

/**
 * A page (current from 1, size per page) of the last message with each role.
 */
data class LastMessagePageRequest(
    val current: Int,
    val size: Int
)
