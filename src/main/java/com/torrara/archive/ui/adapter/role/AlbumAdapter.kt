/*
 * Shows the album's pictures, loading only the unlocked ones and showing a lock mark on the rest.
 * The screen fills it with setData and hears taps on every picture, locked or not, through
 * OnItemClickListener.
 */
package com.torrara.archive.ui.adapter.role

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.data.model.remote.role.AlbumListData
import com.torrara.archive.databinding.ItemAlbumBinding

/**
 * The private album. A locked picture is covered by the lock mark and its image is not loaded.
 */
class AlbumAdapter(private val context: Context) : RecyclerView.Adapter<AlbumAdapter.ViewHolder>() {

    private val dataBean = mutableListOf<AlbumListData>()
    private var listener: OnItemClickListener? = null

    class ViewHolder(val binding: ItemAlbumBinding) : RecyclerView.ViewHolder(binding.root)

    fun setData(data: List<AlbumListData>) {
        dataBean.clear()
        dataBean.addAll(data)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemAlbumBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataBean[position]
        // Only unlocked entries reach the image loader, so no request is made for a locked
        // picture's imageUrl.
        if (data.unlocked) {
            GlideUtil.loadImage(context, data.imageUrl, holder.binding.img)
        } else {
            // Clears an image a recycled holder may still show from an unlocked picture.
            holder.binding.img.setImageDrawable(null)
        }
        // The lock mark is set in both branches so a recycled holder never keeps the previous
        // row's state.
        holder.binding.lock.visibility = if (data.unlocked) View.GONE else View.VISIBLE
        // Locked pictures also report taps, so the listener decides what a tap on a locked picture
        // does, using data.unlocked.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, position, data) }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: AlbumListData)
    }
}
