package com.torrara.archive.ui.dialog.harem

import android.content.Context
import android.view.View
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.ui.dialog.RoleListDialog

/**
 * Picks a role to join the harem. It stays open until the caller dismisses it.
 */
class AddRoleToHaremDialog(context: Context, list: List<AIDetailsData>) :
    RoleListDialog(context, "选择入宫角色", list) {

    private var tipListener: TipListener? = null

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun onPick(view: View?, position: Int, dataBean: AIDetailsData?) {
        tipListener?.onItemClick(view ?: return, position, dataBean)
    }

    interface TipListener {
        fun onItemClick(view: View, position: Int, dataBean: AIDetailsData?)
    }
}
