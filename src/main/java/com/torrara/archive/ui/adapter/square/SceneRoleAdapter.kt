/*
 * Shows roles that can be toggled in and out of a selection. The selection lives in
 * selectedPositions as row indexes; each bind styles the row from that set, and a tap flips the
 * index, redraws the row and then informs the listener. setData resets the selection along with
 * the rows.
 */
package com.torrara.archive.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.R
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.databinding.ItemSceneRoleBinding

/**
 * A list of roles to pick from. A tap toggles the role in selectedPositions, then tells the
 * listener.
 */
class SceneRoleAdapter(private val context: Context) : RecyclerView.Adapter<SceneRoleAdapter.ViewHolder>() {

    private val dataBean = mutableListOf<AIDetailsData>()
    /**
     * Holds row indexes, not roles, so it is only meaningful for the current dataBean; readers can
     * get the chosen roles by indexing dataBean with it.
     */
    val selectedPositions = mutableSetOf<Int>()
    private var listener: OnItemClickListener? = null

    class ViewHolder(val binding: ItemSceneRoleBinding) : RecyclerView.ViewHolder(binding.root)

    fun setData(list: List<AIDetailsData>) {
        dataBean.clear()
        dataBean.addAll(list)
        /**
         * Cleared because old indexes would point at different roles in the new list.
         */
        selectedPositions.clear()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSceneRoleBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataBean[position]
        val selected = position in selectedPositions
        with(holder.binding) {
            name.text = data.aiName
            GlideUtil.loadCircleImage(context, data.avatar, avatar)
            state.text = if (selected) "已选" else "选择"
            // Text colour and background are set in both states, so a recycled row never keeps the
            // other state's look.
            state.setTextColor(ContextCompat.getColor(context, if (selected) R.color.dlg_button else R.color.dlg_text_minor))
            root.setBackgroundResource(if (selected) R.color.item_selected_bg else R.color.item_bg)
            root.setOnClickListener {
                // remove returns false when the index was not there, and only then is it added.
                // Tapping row 3 twice adds 3, then removes it.
                if (!selectedPositions.remove(position)) selectedPositions.add(position)
                // The row is redrawn before the listener runs, and the listener already sees the
                // updated set.
                notifyItemChanged(position)
                listener?.onItemClick(it, position, data)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?)
    }
}
