/*
 * Lists the latest message with each role and opens the chat with the tapped one. initData sets up
 * the list and asks the view model for page 1 with 50 records. When lastMessagePageResult posts,
 * the observer keeps the records and rebuilds the adapter's messages from them, one per record and
 * in the same order. That matching order is what lets a tapped position index records.
 */
package com.torrara.archive.ui.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.data.model.remote.chat.LastRecordItem
import com.torrara.archive.databinding.ActivityChatRecordBinding
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.adapter.chat.ChatMessage
import com.torrara.archive.ui.adapter.chat.ChatMessageAdapter
import com.torrara.archive.viewmodel.chat.ChatViewModel

/**
 * The last message with each role; a tap opens the chat with that role.
 */
class ChatRecordActivity : BaseActivity<ActivityChatRecordBinding, ChatViewModel>() {

    private val adapter = ChatMessageAdapter()

    /**
     * Kept in step with adapter.messages so that the click handler can find the role by position.
     */
    private var records: List<LastRecordItem> = emptyList()

    override fun getViewBinding(): ActivityChatRecordBinding {
        return ActivityChatRecordBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ChatViewModel> {
        return ChatViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.lastMessagePageResult.observe(this) { data ->
            records = data?.records ?: emptyList()
            adapter.messages.clear()
            // A null lastMessage shows as an empty string. Every row gets false as its third
            // ChatMessage argument.
            records.forEach { adapter.messages.add(ChatMessage(it.aiName, it.lastMessage ?: "", false)) }
            adapter.notifyDataSetChanged()
        }
    }

    override fun initData() {
        super.initData()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // Reads records at click time, so it uses the latest page. The role id is sent as a String
        // under the extra aiAdConfigId.
        adapter.onItemClick = { position ->
            startActivity(Intent(this, MainChatActivity::class.java).putExtra("aiAdConfigId", records[position].aiId.toString()))
        }
        // The first page only: records of 50 roles.
        viewModel.lastMessagePage(1, 50)
    }
}
