package com.torrara.archive.data.model.remote.system

/**
 * Answer of user/loginValid: whether the token is still valid, and whether to start Umeng.
 */
data class LoginValidAndUmidData(
    val valid: Boolean = false,
    val isInitUmid: Boolean = false
)
