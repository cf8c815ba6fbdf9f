package com.torrara.archive.data.model.remote.user

/**
 * Answer of user/login.
 */
data class LoginData(
    val token: String = "",
    val umInit: Boolean = false,
    val channelId: String? = null,
    val subChannelId: String? = null
)
