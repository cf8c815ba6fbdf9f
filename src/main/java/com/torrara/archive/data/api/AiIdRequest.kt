package com.torrara.archive.data.api

/**
 * The role asked about.
 */
data class AiIdRequest(
    val aiId: String
)
