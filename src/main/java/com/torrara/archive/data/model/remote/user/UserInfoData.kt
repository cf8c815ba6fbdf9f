package com.torrara.archive.data.model.remote.user

/**
 * The signed-in user; risk 0 means no risk.
 */
data class UserInfoData(
    val id: String = "",
    val showUserId: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val vip: Boolean = false,
    val risk: Int = 0
)
