package com.torrara.archive.data.model.remote.system

/**
 * A gift.
 */
data class GiftData(
    val giftName: String? = null
)
