package com.torrara.archive.data.model.remote.system

/**
 * How many reward ads unlock the feature named by code (e.g. CUSTOM_ROLE_CREATE, HAREM_EXPAND,
 * MOMENTS).
 */
data class UnlockConfigGetAllData(
    val code: String? = null,
    val adCount: Int? = null
)
