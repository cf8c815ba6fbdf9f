/*
 * Binds the ranking page's role cards from a public list of RecordsData. setData replaces the
 * list, and addData appends after the current cards. Each card shows the role's name and its big
 * image through GlideUtil. Taps go to the single optional listener.
 */
package com.torrara.archive.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.data.model.remote.user.RecordsData
import com.torrara.archive.databinding.ItemRankingBinding

/**
 * The ranking page's role cards: picture and name.
 */
class RankingAdapter(private val context: Context) : RecyclerView.Adapter<RankingAdapter.ViewHolder>() {

    /**
     * Public so callers can read the cards directly.
     */
    val dataBean = mutableListOf<RecordsData>()
    private var listener: OnItemClickListener? = null

    class ViewHolder(val binding: ItemRankingBinding) : RecyclerView.ViewHolder(binding.root)

    fun setData(list: List<RecordsData>) {
        dataBean.clear()
        dataBean.addAll(list)
    }

    /**
     * Existing cards stay in place; the new ones follow them. No notify call is made here or in
     * setData.
     */
    fun addData(list: List<RecordsData>) {
        dataBean.addAll(list)
    }

    fun setOnItemClickListener(l: OnItemClickListener) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemRankingBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataBean[position]
        holder.binding.name.text = data.aiName
        // bigImage is the picture used here, not an avatar field.
        GlideUtil.loadImage(context, data.bigImage, holder.binding.img)
        holder.itemView.setOnClickListener { listener?.onItemClick(it, position, data) }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RecordsData?)
    }
}
