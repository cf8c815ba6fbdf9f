package com.torrara.archive.data.model.remote.square

/**
 * Whether creating an own role needs an ad unlock.
 */
data class CustomCreatePermissionData(
    val needUnlock: Boolean = false
)
