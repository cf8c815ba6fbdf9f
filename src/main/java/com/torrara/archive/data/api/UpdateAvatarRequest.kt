package com.torrara.archive.data.api

/**
 * The address of the user's new avatar.
 */
data class UpdateAvatarRequest(
    val avatarUrl: String
)
