/*
 * A base dialog that lists roles through a SceneRoleAdapter under a title. Subclasses implement
 * onPick, which receives every tap the adapter reports.
 */
package com.torrara.archive.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.databinding.DialogRoleListBinding
import com.torrara.archive.ui.adapter.square.SceneRoleAdapter

/**
 * A titled list of roles to pick from; each subclass says what a pick does.
 */
abstract class RoleListDialog(context: Context, private val title: String, private val list: List<AIDetailsData>) :
    BaseDialog<DialogRoleListBinding>(context) {

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogRoleListBinding.inflate(layoutInflater)

    override fun initData() {
        binding.title.text = title
        // A new adapter is built and filled with the list each time initData runs.
        val adapter = SceneRoleAdapter(context)
        adapter.setData(list)
        adapter.setOnItemClickListener(object : SceneRoleAdapter.OnItemClickListener {
            // By this call the adapter has already toggled the row's selection and redrawn it.
            override fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?) = onPick(view, position, dataBean)
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
    }

    /**
     * dataBean is the tapped role; the adapter always passes a non-null role.
     */
    protected abstract fun onPick(view: View?, position: Int, dataBean: AIDetailsData?)
}
