package com.torrara.archive.data.api

/**
 * A role's intimacy ranking.
 */
data class RankingRequest(
    val aiId: String,
    val gender: Int
)
