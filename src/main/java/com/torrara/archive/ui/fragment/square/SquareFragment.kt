/*
 * Builds the square from SquareViewModel results: a banner of RecordsData shown through a
 * FragmentStateAdapter, and a scene list drawn as plain TextViews. Tapping a non-story scene
 * stores it in pendingScene and requests the role list. The intimacyListResult observer then takes
 * pendingScene and opens SelectRoleDialog. VIP users go straight to CreateRoleActivity to create a
 * role. Other users go through a permission check and, when needed, a reward ad followed by
 * customRoleUnlock. refresh reloads scenes and banner for the gender stored in SpUtil.
 */
package com.torrara.archive.ui.fragment.square

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.scene.SceneListData
import com.torrara.archive.data.model.remote.square.MultiSceneData
import com.torrara.archive.data.model.remote.user.RecordsData
import com.torrara.archive.databinding.FragmentSquareBinding
import com.torrara.archive.ui.activity.role.RoleCenterActivity
import com.torrara.archive.ui.activity.square.CreatePlotChatActivity
import com.torrara.archive.ui.activity.square.CreateRoleActivity
import com.torrara.archive.ui.activity.square.CreateSceneActivity
import com.torrara.archive.ui.dialog.square.SelectRoleDialog
import com.torrara.archive.ui.fragment.BannerFragment
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.square.SquareViewModel
import kotlin.jvm.internal.Ref

/**
 * The square: a banner of roles (tap → role centre), the scene list and the create entries.
 * A scene opens SelectRoleDialog for its roles and then its chat; a story ("STORY") opens
 * CreatePlotChatActivity.
 */
class SquareFragment : BaseFragment<FragmentSquareBinding, SquareViewModel>() {

    /**
     * Shared App-level instance, fetched lazily on first use and handed to
     * RoleUnlockRewardDelegate.
     */
    val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    /** The scene whose roles are being loaded for SelectRoleDialog. */
    private var pendingScene: MultiSceneData? = null

    /**
     * Backing list that BannerAdapter reads; it is refilled in place on each banner result, so the
     * adapter always sees the same list object.
     */
    private val bannerRecords = mutableListOf<RecordsData>()

    private val bannerClickListener = object : BannerFragment.OnBannerClickListener {
        override fun onBannerClick(recordsData: RecordsData?) {
            // A null record opens nothing.
            if (recordsData == null) return
            startActivity(
                Intent(mContext, RoleCenterActivity::class.java)
                    .putExtra("aiAdConfigId", recordsData.id.toString())
            )
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSquareBinding =
        FragmentSquareBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<SquareViewModel> {
        return SquareViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.sceneListResult.observe(viewLifecycleOwner, FunctionObserver<SceneListData> {
            // A null result or null records draws an empty list.
            showScenes(it?.records.orEmpty())
        })
        viewModel.bannerResult.observe(viewLifecycleOwner) {
            // A null banner result empties the banner.
            bannerRecords.clear()
            bannerRecords.addAll(it?.records.orEmpty())
            binding.banner.adapter?.notifyDataSetChanged()
        }
        viewModel.intimacyListResult.observe(viewLifecycleOwner) {
            // Cleared first, so a list delivered again after recreation opens no dialog.
            val scene = pendingScene ?: return@observe
            pendingScene = null
            showSelectRoleDialog(scene, it.orEmpty())
        }
        viewModel.customCreatePermissionResult.observe(viewLifecycleOwner) {
            // needUnlock true shows the reward ad first; false or a null result opens
            // CreateRoleActivity directly.
            if (it?.needUnlock == true) {
                showRoleUnlockAd()
            } else {
                startActivity(Intent(mContext, CreateRoleActivity::class.java))
            }
        }
        viewModel.customRoleUnlockResult.observe(viewLifecycleOwner) {
            // Only true opens the screen; false or null leaves the user on the square.
            if (it == true) {
                startActivity(Intent(mContext, CreateRoleActivity::class.java))
            }
        }
    }

    override fun initData() {
        super.initData()
        // The adapter is set before refresh, so the later banner result has an adapter to notify.
        binding.banner.adapter = BannerAdapter()
        refresh()
    }

    override fun initClick() {
        super.initClick()
        binding.createScene.setOnClickListener {
            startActivity(Intent(mContext, CreateSceneActivity::class.java))
        }
        binding.createRole.setOnClickListener {
            // VIP users create directly; everyone else is asked whether an ad unlock is needed.
            if (App.isVIP()) {
                startActivity(Intent(mContext, CreateRoleActivity::class.java))
            } else {
                viewModel.customCreatePermission()
            }
        }
    }

    /** Reloads the scenes and the banner for the stored gender. */
    fun refresh() {
        // Gender defaults to 0 when none is stored; the scene list always asks for page 1 with 20
        // items.
        val gender = SpUtil.getInt(mContext, "GENDER", 0)
        viewModel.aiSceneList(1, 20, gender)
        viewModel.banner(gender)
    }

    private fun showScenes(scenes: List<MultiSceneData>) {
        // Every result rebuilds all items, so a repeated result replaces the list rather than
        // appending to it.
        binding.sceneList.removeAllViews()
        scenes.forEach { scene ->
            val item = TextView(mContext).apply {
                text = "【${typeName(scene.sceneType)}】${scene.sceneName.orEmpty()}\n${scene.description.orEmpty()}"
                setTextColor(ContextCompat.getColor(mContext, R.color.screens_a_text))
                setBackgroundColor(ContextCompat.getColor(mContext, R.color.screens_a_item_bg))
                // Padding and margin are raw pixels, not dp.
                setPadding(32, 24, 32, 24)
                setOnClickListener { openScene(scene) }
            }
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 24 }
            binding.sceneList.addView(item, params)
        }
    }

    /**
     * "STORY" gives the story label; a type ending in "3" gives the three-person label; anything
     * else, null included, gives the two-person label, which matches SelectRoleDialog's default
     * count of 2.
     */
    private fun typeName(sceneType: String?): String = when {
        sceneType == "STORY" -> "剧情"
        sceneType?.takeLast(1) == "3" -> "三人"
        else -> "双人"
    }

    private fun openScene(scene: MultiSceneData) {
        // Stories skip role selection and open their chat with scene.id as storyId.
        if (scene.sceneType == "STORY") {
            startActivity(Intent(mContext, CreatePlotChatActivity::class.java).putExtra("storyId", scene.id))
        } else {
            // Only the last tapped scene is kept: a second tap before the list arrives replaces
            // it, and the dialog opens for the later scene.
            pendingScene = scene
            viewModel.intimacyList("", null)
        }
    }

    private fun showSelectRoleDialog(scene: MultiSceneData, roles: List<AIDetailsData>) {
        // The holder lets RoleTipListener, built inside apply before the dialog is assigned, reach
        // the dialog once element is set.
        val dialogRef = Ref.ObjectRef<SelectRoleDialog>()
        dialogRef.element = SelectRoleDialog(mContext, scene, roles).apply {
            setTipListener(RoleTipListener(this@SquareFragment, dialogRef))
        }
        dialogRef.element.show()
    }

    /** The own-role unlock: one reward ad, then customRoleUnlock opens CreateRoleActivity. */
    private fun showRoleUnlockAd() {
        // The same id goes to the ad delegate and to customRoleUnlock, tying the unlock request to
        // this ad.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        AdShowManager.showRewardAd(
            requireActivity(),
            RoleUnlockRewardDelegate(
                this,
                adsViewModel,
                adGroupId,
                AdTrigger.AI_SQUARE_CREATE_ROLE_UNLOCK.value,
                (requireActivity() as BaseActivity<*, *>).loadingDialog
            ) {
                // Passed to the delegate as its callback; the server's answer arrives through
                // customRoleUnlockResult.
                viewModel.customRoleUnlock(adGroupId)
            },
            false
        )
    }

    /** Item ids are the role ids, so a changed list rebuilds only the pages that changed. */
    private inner class BannerAdapter : FragmentStateAdapter(this@SquareFragment) {
        override fun getItemCount(): Int = bannerRecords.size

        /**
         * Role ids become item ids, so records in the banner need distinct ids.
         */
        override fun getItemId(position: Int): Long = bannerRecords[position].id.toLong()

        /**
         * Required along with custom ids, so the adapter can tell which saved pages still belong
         * to the list.
         */
        override fun containsItem(itemId: Long): Boolean = bannerRecords.any { it.id.toLong() == itemId }

        /**
         * Each page gets its record and the shared click listener when it is created.
         */
        override fun createFragment(position: Int): Fragment = BannerFragment().apply {
            setData(bannerRecords[position])
            onBannerClickListener = bannerClickListener
        }
    }

    companion object {
        /** The scene and room CreateSceneActivity created last. */
        var sceneId: String? = null
        /**
         * Companion fields outlive any one fragment and are shared by every instance.
         */
        var roomId: String? = null
    }
}
