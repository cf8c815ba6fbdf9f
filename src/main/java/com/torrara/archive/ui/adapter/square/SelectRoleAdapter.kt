/*
 * Shows a plain list of chosen roles with avatar and name; it has no setData and no listener.
 */
package com.torrara.archive.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.databinding.ItemSelectRoleBinding

/**
 * The roles chosen so far; the screen edits dataBean and redraws.
 */
class SelectRoleAdapter(private val context: Context) : RecyclerView.Adapter<SelectRoleAdapter.ViewHolder>() {

    /**
     * The only way to change rows: the screen edits this list and then notifies the adapter.
     */
    val dataBean = mutableListOf<AIDetailsData>()

    class ViewHolder(val binding: ItemSelectRoleBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSelectRoleBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    /**
     * Binds name and round avatar only; taps are not handled here.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataBean[position]
        holder.binding.name.text = data.aiName
        GlideUtil.loadCircleImage(context, data.avatar, holder.binding.avatar)
    }
}
