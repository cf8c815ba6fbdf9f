/*
 * Shows one card per role plus a trailing special card, always one item more than the role list.
 * getItem maps positions to roles and returns null for the extra position. onBindViewHolder
 * branches on that null to draw either a role card with its action buttons or the special card.
 * Taps go to OnCardItemClickListener.
 */
package com.torrara.archive.ui.adapter.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.data.model.remote.user.RoleListData
import com.torrara.archive.databinding.ItemHomeCardBinding

/**
 * The featured cards. After the roles comes one special card (getItem gives null for it).
 */
class HomeCardAdapter(private val context: Context) : RecyclerView.Adapter<HomeCardAdapter.ViewHolder>() {

    private val dataBean = mutableListOf<RoleListData>()
    private var listener: OnCardItemClickListener? = null

    class ViewHolder(val binding: ItemHomeCardBinding) : RecyclerView.ViewHolder(binding.root)

    fun setData(list: List<RoleListData>) {
        dataBean.clear()
        dataBean.addAll(list)
    }

    /**
     * getOrNull returns null for any index past the list, and the only such index reached is
     * dataBean.size, the trailing card.
     */
    fun getItem(position: Int): RoleListData? = dataBean.getOrNull(position)

    fun setOnItemClickListener(l: OnCardItemClickListener) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemHomeCardBinding.inflate(LayoutInflater.from(context), parent, false))

    /**
     * The extra slot is the special card; an empty role list still yields one item, the special
     * card alone.
     */
    override fun getItemCount() = dataBean.size + 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        with(holder.binding) {
            if (data == null) {
                name.text = "发现更多"
                // The holder may be recycled from a role card, so its old image is cleared.
                img.setImageDrawable(null)
                // Hiding the buttons keeps the click listeners left over from an earlier role
                // binding unreachable.
                buttons.visibility = View.GONE
                root.setOnClickListener { listener?.onSpecialClick(position) }
                // Returning here skips the role bindings below, which need a non-null data.
                return
            }
            name.text = data.aiName
            // Made visible again because a holder recycled from the special card would still have
            // its buttons hidden.
            buttons.visibility = View.VISIBLE
            GlideUtil.loadImage(context, data.bigImage, img)
            root.setOnClickListener { listener?.onCardClick(position, data) }
            album.setOnClickListener { listener?.onAlbumClick(position, data) }
            harem.setOnClickListener { listener?.onHaremClick(position, data) }
            friend.setOnClickListener { listener?.onFriendClick(position, data) }
            camera.setOnClickListener { listener?.onCameraClick(position, data) }
        }
    }

    interface OnCardItemClickListener {
        fun onCardClick(position: Int, data: RoleListData)
        fun onAlbumClick(position: Int, data: RoleListData)
        fun onHaremClick(position: Int, data: RoleListData)
        fun onFriendClick(position: Int, data: RoleListData)
        fun onCameraClick(position: Int, data: RoleListData)
        fun onSpecialClick(position: Int)
    }
}
