package com.torrara.archive.data.model.remote.chat

/**
 * An AI role and the user's intimacy and harem state with it.
 */
data class AIDetailsData(
    val id: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null,
    val gender: Int = 0,
    val intimacyValue: Int = 0,
    val bgImg: String? = null,
    val introduction: String? = null,
    var joinedHarem: Boolean = false
)
