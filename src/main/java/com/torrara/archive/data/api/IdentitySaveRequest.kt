package com.torrara.archive.data.api

/**
 * The user's identity towards a role.
 */
data class IdentitySaveRequest(
    val aiId: String,
    val exclusiveName: String,
    val bgPersona: String,
    val roleRelation: String
)
