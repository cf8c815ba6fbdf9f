package com.torrara.archive.data.model.remote.square

/**
 * A story room.
 */
data class StoryChatRoomData(
    val roomId: String? = null,
    val storyName: String? = null,
    val description: String? = null,
    val roleList: List<RoleList>? = null
)
