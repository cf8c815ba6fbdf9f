package com.torrara.archive.data.api

/**
 * Open (or reopen) the room of a scene with the picked roles.
 */
data class MultiChatRoomRequest(
    val sceneId: String?,
    val aiIds: List<String>
)
