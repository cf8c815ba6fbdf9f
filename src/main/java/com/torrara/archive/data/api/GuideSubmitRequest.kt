package com.torrara.archive.data.api

/**
 * The guidance answers; type "1" skipped at step 1, "2" skipped at step 2, "3" completed.
 */
data class GuideSubmitRequest(
    val gender: Int?,
    val tagIds: List<Int>?,
    val character: String,
    val hobby: String,
    val type: String
)
