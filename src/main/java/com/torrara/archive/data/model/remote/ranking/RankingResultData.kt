package com.torrara.archive.data.model.remote.ranking

/**
 * A role's intimacy ranking and the user's own place ("0" when not ranked).
 */
data class RankingResultData(
    val myRankNo: String? = null,
    val myIntimacyValue: String? = null,
    val topList: List<RankingData> = emptyList()
)
