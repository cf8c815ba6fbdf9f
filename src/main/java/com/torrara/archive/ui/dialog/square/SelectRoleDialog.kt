/*
 * Lets the user choose exactly count roles for a multi-role scene from a list whose items start
 * locked. An item can only be picked after the listener reports the unlock by calling lookAds
 * back. The adapter's selectedPositions holds the picks and unlocked holds the positions already
 * unlocked. The sure button copies the sorted picks into scene.aiIds before dismissing. initData
 * hands the native ad container to the listener only if the listener is already set when it runs.
 */
package com.torrara.archive.ui.dialog.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.square.MultiSceneData
import com.torrara.archive.databinding.DialogSelectRoleBinding
import com.torrara.archive.ui.adapter.square.SceneRoleAdapter

/**
 * Picks the roles of a square scene, as many as the last digit of sceneType. Tapping a locked role
 * asks the listener to unlock it (lookAds); the listener then calls lookAds here, which picks it.
 * sure() gets the scene with aiIds set to the picked roles.
 */
class SelectRoleDialog(
    context: Context,
    private val scene: MultiSceneData,
    private val roles: List<AIDetailsData>
) : BaseDialog<DialogSelectRoleBinding>(context) {

    /**
     * Takes the last character of sceneType, so a type ending in "3" gives 3; a null type or a
     * non-digit last character falls back to 2.
     */
    private val count = scene.sceneType?.takeLast(1)?.toIntOrNull() ?: 2
    private val adapter = SceneRoleAdapter(context)
    /**
     * Holds positions, not ids, so it matches roles only while that list keeps its order; unlocks
     * last only as long as this dialog does.
     */
    private val unlocked = mutableSetOf<Int>()
    private var tipListener: TipListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogSelectRoleBinding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initData() {
        binding.title.text = "${scene.sceneName ?: ""}\n选择${count}个角色（看广告解锁）"
        adapter.setData(roles)
        adapter.setOnItemClickListener(object : SceneRoleAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?) {
                // For an unlocked position, the selection is left as the adapter has it and the
                // listener only hears which role was tapped.
                if (position in unlocked) {
                    tipListener?.role(dataBean, position)
                } else {
                    // A locked role is not picked until it is unlocked.
                    adapter.selectedPositions.remove(position)
                    // Redraws the item so it stops showing as picked, then asks the listener to
                    // unlock it.
                    adapter.notifyItemChanged(position)
                    tipListener?.lookAds(dataBean, position)
                }
            }
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        tipListener?.showNativeAdView(binding.nativeAdView)
    }

    override fun initClick() {
        binding.sure.setOnClickListener {
            // The count must match exactly: with count 2, one or three picks show the toast and
            // keep the dialog open.
            if (adapter.selectedPositions.size != count) {
                ToastUtil.showMessage("请选择${count}个角色")
                return@setOnClickListener
            }
            // Positions are sorted before mapping to ids, so picks made in the order 4 then 1 give
            // the ids of roles[1] then roles[4].
            scene.aiIds = adapter.selectedPositions.sorted().map { roles[it].id.toString() }
            dismiss()
            tipListener?.sure(scene)
        }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        // A cancel reports close the same way the close button does.
        setOnCancelListener { tipListener?.close() }
    }

    /** Unlocks and picks the role at position. */
    fun lookAds(dataBean: AIDetailsData?, position: Int) {
        // Marks the position unlocked and selected together, so the role counts toward count at
        // once; sure still enforces the exact total.
        unlocked.add(position)
        adapter.selectedPositions.add(position)
        adapter.notifyItemChanged(position)
        tipListener?.role(dataBean, position)
    }

    interface TipListener {
        fun close()
        fun role(dataBean: AIDetailsData?, position: Int)
        fun sure(dataBean: MultiSceneData)
        fun lookAds(dataBean: AIDetailsData?, position: Int)
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
