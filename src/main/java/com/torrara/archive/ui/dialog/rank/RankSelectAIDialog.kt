package com.torrara.archive.ui.dialog.rank

import android.content.Context
import android.view.View
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.ui.dialog.RoleListDialog

/**
 * Picks the AI whose intimacy ranking is shown; sure() gets its id. The caller dismisses it.
 */
class RankSelectAIDialog(context: Context, list: List<AIDetailsData?>) :
    RoleListDialog(context, "选择AI", list.filterNotNull()) {

    private var tipListener: TipListener? = null

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun onPick(view: View?, position: Int, dataBean: AIDetailsData?) {
        tipListener?.sure(dataBean?.id?.toString())
    }

    interface TipListener {
        fun sure(aiId: String?)
    }
}
