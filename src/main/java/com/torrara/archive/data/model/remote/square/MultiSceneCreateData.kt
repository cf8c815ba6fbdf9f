package com.torrara.archive.data.model.remote.square

/**
 * A created multi-role scene and its room.
 */
data class MultiSceneCreateData(
    val sceneId: String? = null,
    val roomId: String? = null
)
