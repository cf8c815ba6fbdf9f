package com.torrara.archive.data.model.remote.user

/**
 * A recommended role.
 */
data class RoleListData(
    val aiId: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null,
    val bigImage: String? = null,
    val introduction: String? = null,
    var inHarem: Boolean = false
)
