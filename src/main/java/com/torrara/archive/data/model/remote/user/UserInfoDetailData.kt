package com.torrara.archive.data.model.remote.user

/**
 * The user's name and id on the ranking.
 */
data class UserInfoDetailData(
    val userNickname: String? = null,
    val userId: String? = null
)
