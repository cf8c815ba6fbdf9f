package com.torrara.archive.data.api

/**
 * The roles the user has intimacy with; celebrity filters by name and gender by role gender when
 * set.
 */
data class IntimacyListRequest(
    val celebrity: String?,
    val gender: Int?
)
