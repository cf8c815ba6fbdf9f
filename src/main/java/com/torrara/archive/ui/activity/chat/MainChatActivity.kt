package com.torrara.archive.ui.activity.chat

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.chat.IntimacyAddData
import com.torrara.archive.databinding.ActivityMainChatBinding
import com.torrara.archive.ui.adapter.chat.ChatMessage
import com.torrara.archive.ui.adapter.chat.ChatMessageAdapter
import com.torrara.archive.ui.dialog.chat.IntimacyExplanationDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.chat.ChatViewModel

/**
 * Chat with one role (extra "aiAdConfigId"): the role in the header, the history and new messages,
 * the reply streamed into the last message, and inspire replies to pick from. Tapping the intimacy
 * opens its explanation dialog.
 */
open class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    /** 广告共享 VM */
    val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    val aiAdConfigId: String by lazy { intent.getStringExtra("aiAdConfigId") ?: "" }

    /** The role, once getAiAdConfig answers. */
    var aiDetailsData: AIDetailsData? = null

    protected val adapter = ChatMessageAdapter()

    override fun getViewBinding(): ActivityMainChatBinding {
        return ActivityMainChatBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ChatViewModel> {
        return ChatViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.getAiAdConfigResult.observe(this) {
            aiDetailsData = it
            GlideUtil.loadImage(this, it?.avatar, binding.avatar)
            binding.aiName.text = it?.aiName
            binding.intimacy.text = getString(R.string.chat_intimacy) + " " + (it?.intimacyValue ?: 0)
            // The latest page of the history, once the role's name is known.
            viewModel.getAiHistoryInfo(aiAdConfigId, 1, 50)
        }
        viewModel.aiHistoryInfoResult.observe(this) { data ->
            adapter.messages.clear()
            data?.records?.asReversed()?.forEach {
                val mine = it.role == "user"
                adapter.messages.add(ChatMessage(if (mine) null else aiDetailsData?.aiName, it.content ?: "", mine))
            }
            adapter.notifyDataSetChanged()
            scrollToEnd()
        }
        viewModel.inspireRepliesResult.observe(this) { list ->
            val replies = list?.toTypedArray() ?: return@observe
            AlertDialog.Builder(this).setItems(replies) { _, which -> binding.input.setText(replies[which]) }.show()
        }
        viewModel.replyResult.observe(this) {
            val last = adapter.messages.lastOrNull() ?: return@observe
            last.text = it
            adapter.notifyItemChanged(adapter.itemCount - 1)
            scrollToEnd()
        }
        viewModel.replyFailResult.observe(this) {
            // Only a reply that shows nothing yet is marked failed; a cut-off one keeps its text.
            val last = adapter.messages.lastOrNull() ?: return@observe
            if (last.text.isEmpty()) {
                last.text = getString(R.string.chat_reply_fail)
                adapter.notifyItemChanged(adapter.itemCount - 1)
            }
        }
        viewModel.intimacyBoostByAdResult.observe(this, ObserverFunctionAdapter {
            showIntimacyAdd(it as IntimacyAddData?)
        })
    }

    override fun initData() {
        super.initData()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        viewModel.getAiAdConfig(aiAdConfigId)
    }

    override fun initClick() {
        super.initClick()
        binding.send.setOnClickListener {
            val content = binding.input.text.toString().trim()
            if (content.isEmpty()) return@setOnClickListener
            binding.input.setText("")
            // The user's line, then an empty line of the role that the stream fills.
            adapter.messages.add(ChatMessage(null, content, true))
            adapter.messages.add(ChatMessage(aiDetailsData?.aiName, "", false))
            adapter.notifyItemRangeInserted(adapter.itemCount - 2, 2)
            scrollToEnd()
            viewModel.chatCompletions(aiAdConfigId, content)
        }
        binding.inspire.setOnClickListener { viewModel.chatInspireReplies(aiAdConfigId) }
        binding.intimacy.setOnClickListener {
            IntimacyExplanationDialog(this).apply {
                setTipListener(intimacyTipListener())
                show()
            }
        }
    }

    /**
     * The explanation dialog's buttons: a reward ad that boosts intimacy, or VIP. One ad group id
     * per opening.
     */
    protected open fun intimacyTipListener(): IntimacyExplanationDialog.TipListener =
        IntimacyTipListener(this, AdIdGenerator.generateIdForAdGroupId())

    protected open fun scrollToEnd() {
        if (adapter.itemCount > 0) binding.recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * Shows the new intimacy in the header and the amount added.
     */
    protected fun showIntimacyAdd(data: IntimacyAddData?) {
        if (data == null) return
        binding.intimacy.text = getString(R.string.chat_intimacy) + " " + data.intimacyAfter
        ToastUtil.showMessage(getString(R.string.chat_intimacy) + "+" + data.intimacyAdd)
    }
}
