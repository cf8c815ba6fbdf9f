package com.torrara.archive.data.model.remote.system

/**
 * The ad account the app logs in with.
 */
data class AdConfig(
    val id: String? = null
)
