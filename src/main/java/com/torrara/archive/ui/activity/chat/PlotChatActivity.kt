/*
 * Reuses GroupChatActivity's list, input and inspire dialog for a story room. It sends, fetches
 * history and inspires through the storyChat calls. Its extra observers set the title from the
 * story name and replace the messages with the story history.
 */
package com.torrara.archive.ui.activity.chat

import com.torrara.archive.ui.adapter.chat.ChatMessage

/**
 * The chat of a story room (extra "roomId"): the multi-role chat over the storyChat endpoints.
 */
class PlotChatActivity : GroupChatActivity() {

    override fun initObserver() {
        super.initObserver()
        viewModel.storyChatRoomResult.observe(this) {
            binding.title.text = it?.storyName
        }
        viewModel.storyChatHistoryResult.observe(this) { list ->
            adapter.messages.clear()
            list?.forEach { adapter.messages.add(ChatMessage(it.senderName, it.content ?: "", it.senderType == "USER")) }
            adapter.notifyDataSetChanged()
            scrollToEnd()
        }
    }

    /**
     * The room and the history are requested together, since roomId is already known from the
     * extra.
     */
    override fun openRoom() {
        roomId = intent.getStringExtra("roomId") ?: ""
        viewModel.storyChatRoom(roomId)
        viewModel.storyChatHistory(roomId)
    }

    override fun send(content: String) = viewModel.storyChatSend(roomId, content)

    override fun inspireReplies() = viewModel.storyChatInspireReplies(roomId)
}
