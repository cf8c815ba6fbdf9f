package com.torrara.archive.data.model.remote.square

/**
 * A story role; actorType ("USER" or "AI") and the actor fields say who plays it.
 */
data class RoleList(
    val roleId: String? = null,
    val roleName: String? = null,
    var actorType: String? = null,
    var actorAiId: Int = 0,
    var actorDisplayName: String? = null,
    var avatarUrl: String? = null
)
