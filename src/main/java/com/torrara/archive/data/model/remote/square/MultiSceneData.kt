package com.torrara.archive.data.model.remote.square

import java.io.Serializable

/**
 * A square scene. sceneType ends with the number of roles ("SCENE_2", "SCENE_3"); "STORY" marks a
 * story, whose id is the story id. aiIds are the roles picked for it.
 */
data class MultiSceneData(
    val id: String? = null,
    val sceneName: String? = null,
    val description: String? = null,
    val coverUrl: String? = null,
    val sceneType: String? = null,
    var aiIds: List<String>? = null
) : Serializable
