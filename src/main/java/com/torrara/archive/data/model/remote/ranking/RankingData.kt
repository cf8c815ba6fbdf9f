package com.torrara.archive.data.model.remote.ranking

/**
 * A user on a role's intimacy ranking.
 */
data class RankingData(
    val rankNo: Int = 0,
    val userId: String? = null,
    val userNickname: String? = null,
    val intimacyValue: Int = 0
)
