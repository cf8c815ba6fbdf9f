package com.torrara.archive.data.api

/**
 * Who plays each story role, after the reward ads of adGroupId.
 */
data class StorySelectRolesRequest(
    val storyId: String,
    val roleIds: List<String>,
    val bindings: List<BindingsItem>,
    val adGroupId: String
)
