package com.torrara.archive.data.model.remote.role

/**
 * Whether the role's moments are unlocked.
 */
data class MomentsData(
    val unlocked: Boolean = false
)
