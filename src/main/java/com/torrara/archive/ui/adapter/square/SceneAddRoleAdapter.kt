/*
 * Lists a story's roles, each with the name of its chosen actor or a prompt to choose one. setData
 * drops null input, the rows bind name, actor and avatar, and a tap hands the role to
 * OnItemClickListener.
 */
package com.torrara.archive.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.data.model.remote.square.RoleList
import com.torrara.archive.databinding.ItemSceneAddRoleBinding

/**
 * The story's roles, each with the actor picked for it (the user or an AI), or a prompt to pick one.
 */
class SceneAddRoleAdapter(private val context: Context) :
    RecyclerView.Adapter<SceneAddRoleAdapter.ViewHolder>() {

    /**
     * Public, so the screen can set an actor on a row and redraw it.
     */
    val dataBean = mutableListOf<RoleList>()
    private var listener: OnItemClickListener? = null

    class ViewHolder(val binding: ItemSceneAddRoleBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * A null list leaves the adapter empty, and null entries are dropped. Positions therefore
     * index the filtered list: [a, null, b] becomes rows 0 = a and 1 = b.
     */
    fun setData(list: List<RoleList?>?) {
        dataBean.clear()
        list?.let { dataBean.addAll(it.filterNotNull()) }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSceneAddRoleBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataBean[position]
        holder.binding.roleName.text = data.roleName
        // A null actorDisplayName shows the prompt to pick an actor.
        holder.binding.actor.text = data.actorDisplayName ?: "选择扮演者"
        GlideUtil.loadCircleImage(context, data.avatarUrl, holder.binding.avatar)
        holder.itemView.setOnClickListener { listener?.onItemClick(it, position, data) }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RoleList)
    }
}
