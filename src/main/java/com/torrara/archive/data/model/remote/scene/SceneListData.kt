package com.torrara.archive.data.model.remote.scene

import com.torrara.archive.data.model.remote.square.MultiSceneData

/**
 * A page of square scenes.
 */
data class SceneListData(
    val records: List<MultiSceneData> = emptyList(),
    val total: Int = 0
)
