package com.torrara.archive.data.model.remote.role

/**
 * A private album photo.
 */
data class AlbumListData(
    val id: String = "",
    val imageUrl: String? = null,
    val unlocked: Boolean = false
)
