/*
 * Body for aiChatAdd in ChatApiService, pairing a scene id with an AI id.
 */
package com.torrara.archive.data.api

data class ChatAddRequest(
    val sceneId: String,
    val aiId: String
)
