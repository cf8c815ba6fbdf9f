/*
 * Lists harem roles with a round avatar and a name. The screen sets them with setData and gets the
 * tapped role through OnItemClickListener.
 */
package com.torrara.archive.ui.adapter.role

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.data.model.remote.harem.HaremSleepListData
import com.torrara.archive.databinding.ItemSleepBinding

/**
 * The harem roles that can sing the user to sleep.
 */
class SleepAdapter(private val context: Context) : RecyclerView.Adapter<SleepAdapter.ViewHolder>() {

    private val dataBean = mutableListOf<HaremSleepListData>()
    private var listener: OnItemClickListener? = null

    class ViewHolder(val binding: ItemSleepBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Replaces the rows without notifying, so the caller must redraw the list afterwards.
     */
    fun setData(list: List<HaremSleepListData>) {
        dataBean.clear()
        dataBean.addAll(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSleepBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataBean[position]
        holder.binding.name.text = data.aiName
        GlideUtil.loadCircleImage(context, data.avatar, holder.binding.avatar)
        // Passes the position and role captured when this row was bound.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, position, data) }
    }

    /**
     * data is non-null here, matching the rows this adapter binds.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, data: HaremSleepListData)
    }
}
