package com.torrara.archive.data.model.remote.chat

/**
 * The intimacy stages, lowest first.
 */
data class IntimacyConfigData(
    val stages: List<IntimacyStage>? = null
)
