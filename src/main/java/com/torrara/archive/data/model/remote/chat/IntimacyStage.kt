package com.torrara.archive.data.model.remote.chat

/**
 * One intimacy stage: reached when the intimacy value is at least threshold.
 */
data class IntimacyStage(
    val name: String? = null,
    val threshold: Int? = null
)
