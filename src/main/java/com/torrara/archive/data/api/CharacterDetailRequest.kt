/*
 * Wraps a single integer aiId, whereas ChatAddRequest sends aiId as a string.
 */
package com.torrara.archive.data.api

data class CharacterDetailRequest(
    val aiId: Int
)
