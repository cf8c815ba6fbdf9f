package com.torrara.archive.data.api

/**
 * The story asked about.
 */
data class StoryIdRequest(
    val storyId: String
)
