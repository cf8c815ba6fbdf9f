/*
 * Lists the user's own roles with a round avatar and a name. The screen sets the list with setData
 * and gets row taps through OnItemClickListener.
 */
package com.torrara.archive.ui.adapter.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.data.model.remote.user.MyRoleListData
import com.torrara.archive.databinding.ItemMineRoleBinding

/**
 * "My roles" on the mine page: avatar and name.
 */
class MineAdapter(private val context: Context) : RecyclerView.Adapter<MineAdapter.ViewHolder>() {

    private val dataBean = mutableListOf<MyRoleListData>()
    private var listener: OnItemClickListener? = null

    class ViewHolder(val binding: ItemMineRoleBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Replaces the rows without notifying the RecyclerView, so the caller must trigger the redraw.
     */
    fun setData(list: List<MyRoleListData>) {
        dataBean.clear()
        dataBean.addAll(list)
    }

    fun setOnItemClickListener(l: OnItemClickListener) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemMineRoleBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataBean[position]
        holder.binding.name.text = data.aiName
        GlideUtil.loadCircleImage(context, data.avatar, holder.binding.avatar)
        // The position and role are fixed at bind time; a tap passes them as they were then.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, position, data) }
    }

    /**
     * dataBean is declared nullable, but this adapter always passes the bound row, which is never
     * null.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: MyRoleListData?)
    }
}
