package com.torrara.archive.data.api

/**
 * A tap on a role card; scene is where it was tapped (e.g. "featured", "ranking").
 */
data class ClickStatRequest(
    val aiId: String,
    val scene: String
)
