package com.torrara.archive.ui.dialog.harem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.databinding.DialogAddRoleToHaremBinding
import com.torrara.archive.ui.adapter.square.SceneRoleAdapter

/**
 * Picks a role to join the harem. It stays open until the caller dismisses it.
 */
class AddRoleToHaremDialog(context: Context, private val list: List<AIDetailsData>) :
    BaseDialog<DialogAddRoleToHaremBinding>(context) {

    private var tipListener: TipListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogAddRoleToHaremBinding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initData() {
        val adapter = SceneRoleAdapter(context)
        adapter.setData(list)
        adapter.setOnItemClickListener(object : SceneRoleAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?) {
                tipListener?.onItemClick(view ?: return, position, dataBean)
            }
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
    }

    interface TipListener {
        fun onItemClick(view: View, position: Int, dataBean: AIDetailsData?)
    }
}
