package com.torrara.archive.data.api

/**
 * A page (current from 1, size per page) of roles; type "featured" lists featured roles, "" all.
 */
data class AiAdConfigPageRequest(
    val current: Int,
    val size: Int,
    val gender: Int,
    val type: String
)
