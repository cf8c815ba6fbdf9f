package com.torrara.archive.ui.dialog.rank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.databinding.DialogRankSelectAiBinding
import com.torrara.archive.ui.adapter.square.SceneRoleAdapter

/**
 * Picks the AI whose intimacy ranking is shown; sure() gets its id. The caller dismisses it.
 */
class RankSelectAIDialog(context: Context, private val list: List<AIDetailsData?>) :
    BaseDialog<DialogRankSelectAiBinding>(context) {

    private var tipListener: TipListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogRankSelectAiBinding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initData() {
        val adapter = SceneRoleAdapter(context)
        adapter.setData(list.filterNotNull())
        adapter.setOnItemClickListener(object : SceneRoleAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?) {
                tipListener?.sure(dataBean?.id?.toString())
            }
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
    }

    interface TipListener {
        fun sure(aiId: String?)
    }
}
