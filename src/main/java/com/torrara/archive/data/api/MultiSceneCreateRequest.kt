package com.torrara.archive.data.api

/**
 * A new multi-role scene.
 */
data class MultiSceneCreateRequest(
    val description: String,
    val aiIds: List<String>
)
