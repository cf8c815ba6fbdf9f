package com.torrara.archive.data.api

/**
 * The user's new nickname.
 */
data class UserInfoUpdateRequest(
    val nickname: String?
)
