package com.torrara.archive.data.model.remote.user

/**
 * A role the user has chatted with or created.
 */
data class MyRoleListData(
    val id: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null
)
