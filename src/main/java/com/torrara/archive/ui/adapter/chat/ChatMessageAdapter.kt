package com.torrara.archive.ui.adapter.chat

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.R
import com.torrara.archive.databinding.ItemChatMessageBinding

/**
 * One line of a chat: who speaks, what is said, and whether the user said it.
 */
data class ChatMessage(val name: String?, var text: String, val mine: Boolean)

/**
 * The messages of a chat screen (and the rows of the chat records). The user's lines sit on the
 * right in their own colour.
 */
class ChatMessageAdapter : RecyclerView.Adapter<ChatMessageAdapter.Holder>() {

    val messages = mutableListOf<ChatMessage>()

    /** Called with the position of a tapped row. */
    var onItemClick: ((Int) -> Unit)? = null

    class Holder(val binding: ItemChatMessageBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemChatMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = messages[position]
        val context = holder.itemView.context
        (holder.itemView as LinearLayout).gravity = if (message.mine) Gravity.END else Gravity.START
        holder.binding.name.text = message.name ?: ""
        holder.binding.content.text = message.text
        holder.binding.content.setBackgroundColor(
            ContextCompat.getColor(context, if (message.mine) R.color.chat_mine_bg else R.color.chat_other_bg)
        )
        holder.binding.content.setTextColor(
            ContextCompat.getColor(context, if (message.mine) R.color.chat_mine_text else R.color.chat_other_text)
        )
        holder.itemView.setOnClickListener { onItemClick?.invoke(holder.bindingAdapterPosition) }
    }
}
