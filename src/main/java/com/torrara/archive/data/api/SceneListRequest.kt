package com.torrara.archive.data.api

/**
 * A page (current from 1, size per page) of square scenes; sceneType filters by type when set.
 */
data class SceneListRequest(
    val current: Int,
    val size: Int,
    val sceneType: String?,
    val gender: Int
)
