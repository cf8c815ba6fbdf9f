package com.torrara.archive.data.model.remote.harem

/**
 * An unlocked bedtime text.
 */
data class HaremSleepUnlockData(
    val id: String? = null,
    val aiName: String? = null,
    val content: String? = null
)
