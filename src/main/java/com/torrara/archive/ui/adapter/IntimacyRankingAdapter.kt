/*
 * Binds the intimacy ranking rows from a list of RankingData. setData replaces the list. Each row
 * shows the rank number, the user's nickname, the intimacy value and a fixed head image. A row tap
 * reports the position and the row's data to the single optional listener.
 */
package com.torrara.archive.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.R
import com.torrara.archive.data.model.remote.ranking.RankingData
import com.torrara.archive.databinding.ItemIntimacyRankingBinding

/**
 * The intimacy top list: rank, user, intimacy value. Every row shows the default head image.
 */
class IntimacyRankingAdapter(private val context: Context) :
    RecyclerView.Adapter<IntimacyRankingAdapter.ViewHolder>() {

    private val dataBean = mutableListOf<RankingData>()
    private var listener: OnItemClickListener? = null

    class ViewHolder(val binding: ItemIntimacyRankingBinding) : RecyclerView.ViewHolder(binding.root)

    /** gender is the ranked AI's; the rows do not depend on it. */
    fun setData(list: List<RankingData>?, gender: Int) {
        /**
         * Only the backing list changes here; no notify call is made. A null list leaves it empty.
         */
        dataBean.clear()
        list?.let { dataBean.addAll(it) }
    }

    fun setOnItemClickListener(l: OnItemClickListener) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemIntimacyRankingBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataBean[position]
        // rankNo is shown as given, not recomputed from the position.
        holder.binding.rank.text = "${data.rankNo}"
        holder.binding.avatar.setImageResource(R.drawable.ic_head_img)
        holder.binding.name.text = data.userNickname
        holder.binding.value.text = "${data.intimacyValue}"
        // The position is the one bound at this time, passed along with the row's data.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, position, data) }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RankingData)
    }
}
