package com.torrara.archive.data.model.remote.chat

/**
 * The address of the spoken text (an audio file).
 */
data class ChatTtsData(
    val fileUrl: String? = null
)
