/*
 * Shows a grid of roles with a big image, an avatar and two action buttons. The screen fills it
 * through setData or addData and handles four kinds of tap through OnItemClickListener. Each tap
 * passes the row position and role captured when the row was bound.
 */
package com.torrara.archive.ui.adapter.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.data.model.remote.user.RoleListData
import com.torrara.archive.databinding.ItemHomeAllBinding

/**
 * The "all" grid of roles. The card opens the chat, the avatar the role centre; the two buttons
 * join the harem and open the moments.
 */
class HomeAllAdapter(private val context: Context) : RecyclerView.Adapter<HomeAllAdapter.ViewHolder>() {

    /**
     * Public, so the screen can read or change the rows directly; any change then needs a notify
     * call on this adapter.
     */
    val dataBean = mutableListOf<RoleListData>()
    private var listener: OnItemClickListener? = null

    class ViewHolder(val binding: ItemHomeAllBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Replaces the list without notifying the RecyclerView, so the caller has to request a redraw
     * afterwards.
     */
    fun setData(list: List<RoleListData>) {
        dataBean.clear()
        dataBean.addAll(list)
    }

    /**
     * Appends after the existing rows and does not notify either, so the caller needs to report
     * the inserted range or redraw.
     */
    fun addData(list: List<RoleListData>) {
        dataBean.addAll(list)
    }

    fun setOnItemClickListener(l: OnItemClickListener) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemHomeAllBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataBean[position]
        with(holder.binding) {
            name.text = data.aiName
            // The button label comes only from inHarem; the adapter does not change that flag
            // after a tap.
            addHarem.text = if (data.inHarem) "已在后宫" else "加入后宫"
            GlideUtil.loadImage(context, data.bigImage, img)
            GlideUtil.loadCircleImage(context, data.avatar, avatar)
            // The position and data are captured at bind time, so a tap reports the row as it was
            // when last bound.
            root.setOnClickListener { listener?.onItemClick(it, position, data) }
            avatar.setOnClickListener { listener?.goInfo(it, position, data) }
            addHarem.setOnClickListener { listener?.addHarem(it, position, data) }
            friend.setOnClickListener { listener?.friend(it, position, data) }
        }
    }

    /**
     * One method per tap target: the card, the avatar, the harem button and the moments button.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RoleListData)
        fun goInfo(view: View?, position: Int, dataBean: RoleListData)
        fun addHarem(view: View?, position: Int, dataBean: RoleListData)
        fun friend(view: View?, position: Int, dataBean: RoleListData)
    }
}
