package com.torrara.archive.data.model.remote.harem

/**
 * The harem palace slots; a slot without aiId is empty.
 */
data class HaremOverviewData(
    val slots: List<HaremSlotData> = emptyList()
)
