package com.torrara.archive.data.api

/**
 * A gender: 1 boy, 0 girl.
 */
data class GenderRequest(
    val gender: Int
)
