/*
 * Bundles paging values current and size with a gender code and aiName.
 */
package com.torrara.archive.data.api

data class CelebrityHallRequest(
    val current: Int,
    val size: Int,
    val gender: Int,
    val aiName: String
)
