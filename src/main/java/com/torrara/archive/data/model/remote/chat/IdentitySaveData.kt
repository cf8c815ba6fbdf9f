package com.torrara.archive.data.model.remote.chat

/**
 * The user's identity towards a role; bgPersona and roleRelation are unlocked by ads.
 */
data class IdentitySaveData(
    val exclusiveName: String? = null,
    val bgPersona: String? = null,
    val roleRelation: String? = null,
    val bgPersonaUnlocked: Boolean = false,
    val roleRelationUnlocked: Boolean = false
)
