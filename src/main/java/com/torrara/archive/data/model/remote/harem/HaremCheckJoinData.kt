package com.torrara.archive.data.model.remote.harem

/**
 * needExpand is true when the palace is full.
 */
data class HaremCheckJoinData(
    val needExpand: Boolean = false
)
