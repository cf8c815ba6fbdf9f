/*
 * Drives a chat with several roles through MultiChatViewModel. openRoom decides how the room is
 * reached. With a scene, the room is created first, and its result gives roomId and then the
 * history. Without one, the history is fetched straight from the "roomId" extra. The history
 * replaces the adapter's list, sends append to it, and inspire replies are offered in a dialog.
 * Subclasses swap openRoom, send and inspireReplies to use other endpoints over the same list.
 */
package com.torrara.archive.ui.activity.chat

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.data.model.remote.square.MultiSceneData
import com.torrara.archive.databinding.ActivityGroupChatBinding
import com.torrara.archive.ui.adapter.chat.ChatMessage
import com.torrara.archive.ui.adapter.chat.ChatMessageAdapter
import com.torrara.archive.viewmodel.chat.MultiChatViewModel

/**
 * Chat with several roles in one room: the history, sends (the answer holds the user's message
 * and the roles' replies) and inspire replies to pick from. The room comes from the extra "roomId",
 * or is opened for the scene in the extra "SceneData" (TwoChatActivity, ThereChatActivity).
 */
open class GroupChatActivity : BaseActivity<ActivityGroupChatBinding, MultiChatViewModel>() {

    /**
     * Empty until the room is known. Sends and inspire requests made before then carry the empty
     * id.
     */
    protected var roomId = ""

    protected val adapter = ChatMessageAdapter()

    override fun getViewBinding(): ActivityGroupChatBinding {
        return ActivityGroupChatBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<MultiChatViewModel> {
        return MultiChatViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // The history must wait for this result, because roomId comes from it. A null result sets
        // roomId to empty.
        viewModel.multiChatRoomResult.observe(this) {
            roomId = it?.roomId ?: ""
            binding.title.text = it?.sceneName
            viewModel.multiChatHistory(roomId)
        }
        // Replaces all shown messages. A sender type of exactly "USER" marks the user's own line.
        viewModel.multiChatHistoryResult.observe(this) { list ->
            adapter.messages.clear()
            list?.forEach { adapter.messages.add(ChatMessage(it.senderName, it.content ?: "", it.senderType == "USER")) }
            adapter.notifyDataSetChanged()
            scrollToEnd()
        }
        // Appends, not replaces: the answer holds both the user's message and the roles' replies,
        // so the sent text is never added locally.
        viewModel.sendResult.observe(this) { data ->
            data?.messages?.forEach { adapter.messages.add(ChatMessage(it.senderName, it.content ?: "", it.senderType == "USER")) }
            adapter.notifyDataSetChanged()
            scrollToEnd()
        }
        viewModel.inspireRepliesResult.observe(this) { list ->
            val replies = list?.toTypedArray() ?: return@observe
            // The picked reply only fills the input; the user still taps send.
            AlertDialog.Builder(this).setItems(replies) { _, which -> binding.input.setText(replies[which]) }.show()
        }
    }

    override fun initData() {
        super.initData()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        openRoom()
    }

    override fun initClick() {
        super.initClick()
        binding.send.setOnClickListener {
            val content = binding.input.text.toString().trim()
            // Blank or whitespace-only input is ignored and the field keeps its text.
            if (content.isEmpty()) return@setOnClickListener
            binding.input.setText("")
            send(content)
        }
        binding.inspire.setOnClickListener { inspireReplies() }
    }

    protected open fun openRoom() {
        // A "SceneData" extra wins over "roomId".
        val scene = intent.getSerializableExtra("SceneData") as MultiSceneData?
        if (scene != null) {
            viewModel.multiChatRoom(scene.id, scene.aiIds ?: emptyList())
        } else {
            roomId = intent.getStringExtra("roomId") ?: ""
            viewModel.multiChatHistory(roomId)
        }
    }

    /**
     * Overridden by PlotChatActivity to use the story endpoints.
     */
    protected open fun send(content: String) = viewModel.multiChatSend(roomId, content)

    protected open fun inspireReplies() = viewModel.multiChatInspireReplies(roomId)

    /**
     * Guarded because an empty list would give position -1.
     */
    protected fun scrollToEnd() {
        if (adapter.itemCount > 0) binding.recyclerView.scrollToPosition(adapter.itemCount - 1)
    }
}
