package com.torrara.archive.ui.activity.chat

/**
 * The chat of a two-role scene (extra "SceneData").
 */
class TwoChatActivity : GroupChatActivity()
