package com.torrara.archive.data.model.remote.square

/**
 * The room of an entered story.
 */
data class StoryEnterData(
    val roomId: String? = null
)
