package com.torrara.archive.data.model.remote.square

/**
 * A story and its roles.
 */
data class StoryDetailData(
    val storyName: String? = null,
    val coverUrl: String? = null,
    val description: String? = null,
    val roleList: List<RoleList>? = null,
    val unlocked: Boolean? = null
)
