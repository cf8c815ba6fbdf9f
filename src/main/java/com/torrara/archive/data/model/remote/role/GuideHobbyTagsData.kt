package com.torrara.archive.data.model.remote.role

/**
 * A hobby tag offered in the guidance.
 */
data class GuideHobbyTagsData(
    val id: Int? = null,
    val tagName: String = ""
)
