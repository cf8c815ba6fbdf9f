package com.torrara.archive.data.model.remote.harem

/**
 * One palace slot.
 */
data class HaremSlotData(
    val aiId: Int? = null,
    val aiName: String? = null,
    val avatar: String? = null
)
