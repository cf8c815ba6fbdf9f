package com.torrara.archive.data.model.remote.harem

/**
 * A harem role that can read a bedtime text.
 */
data class HaremSleepListData(
    val aiId: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null
)
