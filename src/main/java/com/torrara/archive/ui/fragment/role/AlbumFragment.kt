/*
 * Shows an AI character's private album in a three-column grid and handles unlocking items.
 * newInstance stores the character id and name in arguments, and initData reads them back and
 * requests the list; each list result replaces the adapter data. Tapping an unlocked item opens
 * ImageActivity with its image URL. Tapping a locked item logs a behavior event, then either
 * unlocks at once for VIP users with "0" as the ad id or shows a rewarded ad. The ad's reward
 * callback logs success and unlocks with a generated ad instance id. Every unlock result triggers
 * a fresh list request, so the grid picks up the new lock state.
 */
package com.torrara.archive.ui.fragment.role

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.App
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.role.AlbumListData
import com.torrara.archive.databinding.FragmentAlbumBinding
import com.torrara.archive.ui.activity.role.ImageActivity
import com.torrara.archive.ui.adapter.role.AlbumAdapter
import com.torrara.archive.ui.dialog.chat.SpacesItemDecoration
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.role.AlbumViewModel

class AlbumFragment : BaseFragment<FragmentAlbumBinding, AlbumViewModel>() {

    /**
     * Created in initClick, so it is null before that runs; the observers use safe calls.
     */
    private var albumAdapter: AlbumAdapter? = null

    private val TAG = "IntimacyFragment"


    /**
     * Filled from the arguments in initData; it is used in the list and unlock requests and in the
     * event labels.
     */
    var aiId: String = ""
    var aiName: String = ""
    companion object {
        private const val ARG_AI_ID = "aiId"
        private const val ARG_AI_NAME = "aiName"
        
        /**
         * Passing the values through the arguments Bundle lets them be read again when the
         * fragment is recreated; aiName defaults to an empty string.
         */
        fun newInstance(aiId: String, aiName: String = ""): AlbumFragment {
            val fragment = AlbumFragment()
            val args = Bundle()
            args.putString(ARG_AI_ID, aiId)
            args.putString(ARG_AI_NAME, aiName)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAlbumBinding =
        FragmentAlbumBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<AlbumViewModel> {
        return AlbumViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Replaces the whole adapter data set and redraws every cell through notifyDataSetChanged.
        viewModel.privateAlbumListResult.observe(this) {
            LogUtil.d(TAG,"initObserver: $it")
            albumAdapter?.setData(it)
            albumAdapter?.notifyDataSetChanged()
        }

        // The result value is only logged; every emission reloads the list for the current aiId.
        viewModel.privateAlbumUnlockResult.observe(this) {
            LogUtil.d(TAG,"initObserver: $it")
            viewModel.privateAlbumList(aiId)
        }
    }

    /**
     * Shared instance taken from App on first access, which happens when a rewarded ad delegate is
     * built.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun initData() {
        super.initData()
        // orEmpty turns a missing argument into an empty string, so the request still runs.
        aiId = arguments?.getString(ARG_AI_ID).orEmpty()
        aiName = arguments?.getString(ARG_AI_NAME).orEmpty()
        viewModel.privateAlbumList(aiId)
    }

    override fun initClick() {
        super.initClick()
        albumAdapter = AlbumAdapter(mContext)
        // Three columns, scrolling vertically.
        val gridLayoutManager = GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
        binding.recyclerView.apply {
            adapter = albumAdapter
            layoutManager = gridLayoutManager
        }
        // Both inner spacing and edge are 8dp converted to pixels. At density 3.0 this gives 24px,
        // and toInt truncates any fraction.
        val spacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, mContext.resources.displayMetrics
        ).toInt()
        val edge = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, mContext.resources.displayMetrics
        ).toInt()
        binding.recyclerView.addItemDecoration(SpacesItemDecoration(spacing, edge))
        albumAdapter?.setOnItemClickListener(object : AlbumAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, data: AlbumListData) {
                if (data.unlocked){
                    requireActivity().apply {
                        startActivity(Intent(this, ImageActivity::class.java).putExtra("url",data.imageUrl))
                    }
                }else{
                    // Logged before the VIP check, so every tap on a locked item is recorded
                    // whichever path follows.
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_ALBUM_EVENT.value,
                        "other",
                        "userClick",
                        "人物详情页",
                        BehaviorTrigger.AI_ALBUM_EVENT.desc,
                        BehaviorTrigger.AI_ALBUM_EVENT.desc,
                        "点击解锁相册-" + aiId + "-" + aiName, "启动页", ""
                    )
                    // 付费用户直接免广告访问相册
                    if (App.isVIP()) {
                        // VIP users pass "0" in the ad id slot, and return leaves onItemClick
                        // before any ad is shown.
                        viewModel.privateAlbumUnlock(aiId, data.id, "0")
                        return
                    }
                    // The same id goes to the ad delegate and to the unlock request in
                    // handleRewardArrived, which ties the unlock to this ad showing.
                    val adInstanceId = AdIdGenerator.generateIdForAdGroupId()
                    AdShowManager.showRewardAd(
                        requireActivity(), object: RewardAdStateDelegate(adsViewModel, AdTrigger.AI_ALBUM_UNLOCK.value,adInstanceId, loadingDialog = (activity as BaseActivity<*, *>).loadingDialog, handleRewardArrived = { isRewardArrived ->
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_ALBUM_EVENT.value,
                            "other",
                            "userClick",
                            "人物详情页",
                            BehaviorTrigger.AI_ALBUM_EVENT.desc,
                            BehaviorTrigger.AI_ALBUM_EVENT.desc,
                            "点击解锁相册成功-" + aiId + "-" + aiName, "启动页", ""
                        )
                        viewModel.privateAlbumUnlock(aiId, data.id, adInstanceId) }){
                        // The drainage dialog shows on every close. The failure event is logged
                        // only when the reward has not arrived, meaning the video was closed
                        // before the reward.
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            (mContext as BaseActivity<*, *>).showDrainageDialog()
                            // 用户未完成观看视频
                            if (!isRewardArrived()){
                                viewModel.behaviorAdd(
                                    BehaviorTrigger.AI_ALBUM_EVENT.value,
                                    "other",
                                    "userClick",
                                    "人物详情页",
                                    BehaviorTrigger.AI_ALBUM_EVENT.desc,
                                    BehaviorTrigger.AI_ALBUM_EVENT.desc,
                                    "点击解锁相册失败-" + aiId + "-" + aiName, "启动页", ""
                                )
                            }
                        }
                    }, autoLoadNextAd = false
                    )
                }

            }
        })
    }


}
