package com.torrara.archive.data.model.remote.chat

/**
 * A multi-role room and its roles.
 */
data class MultiChatRoomData(
    val roomId: String? = null,
    val sceneName: String? = null,
    val roles: List<AIDetailsData>? = null
)
