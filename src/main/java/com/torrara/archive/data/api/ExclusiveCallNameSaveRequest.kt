package com.torrara.archive.data.api

/**
 * The name a role calls the user by.
 */
data class ExclusiveCallNameSaveRequest(
    val aiId: String,
    val exclusiveName: String
)
