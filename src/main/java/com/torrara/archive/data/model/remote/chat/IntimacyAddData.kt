package com.torrara.archive.data.model.remote.chat

/**
 * Intimacy after an increase, and the amount added.
 */
data class IntimacyAddData(
    val intimacyAfter: Int = 0,
    val intimacyAdd: Int = 0
)
