package com.torrara.archive.ui.activity.chat

/**
 * The chat of a three-role scene (extra "SceneData").
 */
class ThereChatActivity : GroupChatActivity()
