package com.torrara.archive.ui.dialog.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.databinding.DialogAddRoleToSceneBinding
import com.torrara.archive.ui.adapter.square.SceneRoleAdapter

/**
 * Picks who plays a story role. The caller puts the user first in list: that entry gives
 * actorType "USER", every other "AI".
 */
class AddRoleToSceneDialog(context: Context, private val list: MutableList<AIDetailsData>) :
    BaseDialog<DialogAddRoleToSceneBinding>(context) {

    private var tipListener: TipListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogAddRoleToSceneBinding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initData() {
        val adapter = SceneRoleAdapter(context)
        adapter.setData(list)
        adapter.setOnItemClickListener(object : SceneRoleAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?) {
                dismiss()
                tipListener?.onItemClick(dataBean, if (position == 0) "USER" else "AI")
            }
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
    }

    interface TipListener {
        fun onItemClick(dataBean: AIDetailsData?, actorType: String?)
    }
}
