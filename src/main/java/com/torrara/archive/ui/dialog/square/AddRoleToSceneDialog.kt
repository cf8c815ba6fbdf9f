package com.torrara.archive.ui.dialog.square

import android.content.Context
import android.view.View
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.ui.dialog.RoleListDialog

/**
 * Picks who plays a story role. The caller puts the user first in list: that entry gives
 * actorType "USER", every other "AI".
 */
class AddRoleToSceneDialog(context: Context, list: MutableList<AIDetailsData>) :
    RoleListDialog(context, "选择扮演者", list) {

    private var tipListener: TipListener? = null

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun onPick(view: View?, position: Int, dataBean: AIDetailsData?) {
        dismiss()
        tipListener?.onItemClick(dataBean, if (position == 0) "USER" else "AI")
    }

    interface TipListener {
        fun onItemClick(dataBean: AIDetailsData?, actorType: String?)
    }
}
