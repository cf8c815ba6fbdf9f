/*
 * Shows the user's profile screen: avatar, nickname, a horizontal list of the user's roles, and
 * entry points to settings, support, VIP, chat records and role creation. Click handlers and
 * lifecycle hooks call HomeViewModel methods, and the observers registered in initObserver push
 * each result into the views or start the next step. Changing the avatar runs as a chain:
 * permission check, image picker, a copy into a cache file capped at 1 MB, upload, updateAvatar,
 * then a fresh user-info fetch. Role creation opens CreateRoleActivity directly for VIP users;
 * other users go through a permission request and possibly a rewarded-ad unlock dialog. initClick
 * attaches the role-list item listener through a null-safe call, so it only takes effect once
 * initData has created mineAdapter.
 */
package com.torrara.archive.ui.fragment.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrara.archive.App
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.common.utils.CustomerUtils
import com.torrara.archive.common.utils.FontManager
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.square.CustomCreatePermissionData
import com.torrara.archive.data.model.remote.user.MyRoleListData
import com.torrara.archive.data.model.remote.user.UserInfoData
import com.torrara.archive.databinding.FragmentMineBinding
import com.torrara.archive.ui.activity.ChatRecordActivity
import com.torrara.archive.ui.activity.SettingActivity
import com.torrara.archive.ui.activity.VipActivity
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.activity.square.CreateRoleActivity
import com.torrara.archive.ui.adapter.mine.MineAdapter
import com.torrara.archive.ui.dialog.TipDialog2
import com.torrara.archive.ui.dialog.chat.ChangeAppellationDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.home.HomeViewModel
import java.io.File

class MineFragment : BaseFragment<FragmentMineBinding, HomeViewModel>() {
    /**
     * Log tag used by the observers below.
     */
    private val TAG = "MineFragment"

    // 全局的AdsViewModel实例，从App获取
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentMineBinding {
        // attachToParent is false because the fragment framework adds the returned root view to
        // the container itself.
        return FragmentMineBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Fires after every findUserInfo call: from initData, pull-to-refresh, onHiddenChanged and
        // after a successful avatar update.
        viewModel.userInfoResult.observe(this, Observer<UserInfoData> {
            GlideUtil.loadCircleImage(mContext, it.avatarUrl, binding.headImg)
            binding.name.setText(it.nickname)
        })
        viewModel.myRoleListResult.observe(this, Observer<List<MyRoleListData>>{
             // The whole list is replaced and redrawn; if the adapter is still null the result is
             // dropped.
             mineAdapter?.setData(it)
            mineAdapter?.notifyDataSetChanged()

        })

        viewModel.userInfoUpdateResult.observe(this, Observer<Boolean> {
            LogUtil.d(TAG,"userInfoUpdateResult: "+it)
            // Only a true result shows the success toast; false is only logged.
            if (it){
                ToastUtil.showMessage("更改成功")
            }
        })

        viewModel.uploadImageResult.observe(this, Observer<String> {
            // Second step of the avatar chain: a non-blank string from uploadImage goes to
            // updateAvatar, while a blank one ends the chain with no message.
            if (it.isNotBlank()){
                viewModel.updateAvatar(it)
            }
        })
        
        viewModel.updateAvatarResult.observe(this, Observer<String> {
            LogUtil.d(TAG,"updateAvatarResult: "+it)
            // Any emission is treated as success, and the toast says the new avatar awaits review.
            ToastUtil.showMessage("头像更新成功，请等待审核")
            // Triggers the userInfoResult observer again so the avatar and nickname views reload.
            viewModel.findUserInfo() // 重新获取用户信息以更新头像
        })

        viewModel.customCreatePermissionResult.observe(this, Observer<CustomCreatePermissionData> {
            LogUtil.d(TAG,"customCreatePermissionResult: "+it)
            // needUnlock picks between the ad-unlock dialog and opening the creation page
            // directly.
            if (it.needUnlock){
                // 需要看广告解锁
                showCreateRoleDialog()
            } else {
                // 无需解锁，直接进入创建角色页面
                requireActivity().startActivity(Intent(requireActivity(), CreateRoleActivity::class.java))
            }
        })
        
        viewModel.customRoleUnlockResult.observe(this, Observer<Boolean> {
            // Only true opens the creation page; false leaves the user where they are.
            if (it){
                // 解锁成功，进入创建角色页面
                requireActivity().startActivity(Intent(requireActivity(), CreateRoleActivity::class.java))
            }
        })

    }

    override fun initData() {
        super.initData()

        viewModel.findUserInfo()
        viewModel.getMyRoleList()

       
        // Must exist before initClick attaches the item listener and before a role-list result can
        // be shown.
        mineAdapter = MineAdapter(mContext)
        val layoutManagerHorizontal = LinearLayoutManager(mContext).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        binding.recyclerView.layoutManager = layoutManagerHorizontal
        binding.recyclerView.adapter = mineAdapter


        // Page-view tracking event; the arguments are positional, so their order matters.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_MINE_EVENT.value,
            "other",
            "userInto",
            "我的页面",
            BehaviorTrigger.AI_MINE_EVENT.desc,
            BehaviorTrigger.AI_MINE_EVENT.desc,
            "我的页面展示",
            "启动页",
            ""
        )

        FontManager.applyFont(binding.vipTitle)
        FontManager.applyFont(binding.content)
        FontManager.applyFont(binding.messageContent)
        FontManager.applyFont(binding.creatorContent)
        // The nickname uses variant 2, while the other views use the single-argument form.
        FontManager.applyFont(binding.name, 2)

    }

    /**
     * Null until initData runs; every use goes through a null-safe call.
     */
    private var mineAdapter: MineAdapter? = null
    override fun initClick() {
        super.initClick()
        binding.setting.setOnClickListener {
            mContext.startActivity(Intent(mContext, SettingActivity::class.java))
        }
        binding.customer.setOnClickListener {
            CustomerUtils.onLineCustomer(requireActivity())
        }

        mineAdapter?.setOnItemClickListener(object : MineAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View?,
                position: Int,
                dataBean: MyRoleListData?
            ) {
                // If the fragment is detached, context is null and the click is ignored.
                context?.let {
                    val intent = Intent(it, MainChatActivity::class.java)
                    // When dataBean is null, dataBean?.id.toString() gives the text "null", so the
                    // extra is never missing.
                    intent.putExtra("aiAdConfigId", dataBean?.id.toString())
                    it.startActivity(intent)
                }
            }
        })
        binding.vipLayout.setOnClickListener {
            // Logs the VIP click before opening VipActivity.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_MINE_EVENT.value,
                "other",
                "userClick",
                "我的页面",
                BehaviorTrigger.AI_MINE_EVENT.desc,
                BehaviorTrigger.AI_MINE_EVENT.desc,
                "点击vip",
                "启动页",
                ""
            )
            mContext.startActivity(Intent(mContext, VipActivity::class.java))
        }

        binding.refreshLayout.setOnRefreshListener {
            viewModel.getMyRoleList()
            viewModel.findUserInfo()
            // The spinner stops right away instead of waiting for either request; the data shows
            // up later through the observers.
            it.finishRefresh()
        }

        binding.changeName.setOnClickListener {
            showChangeAppellationDialog()
        }

        binding.messageLayout.setOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(),ChatRecordActivity::class.java))
        }

        binding.creatorLayout.setOnClickListener {
            // 检查是否为VIP用户
            if (App.isVIP()) {
                // VIP用户直接进入创建角色页面
                requireActivity().startActivity(Intent(requireActivity(), CreateRoleActivity::class.java))
            } else {
                // 非VIP用户需要检查广告解锁状态
                viewModel.customCreatePermission()
            }
        }

        binding.headImg.setOnClickListener {
            // 检查权限
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }
            
            when {
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    permission
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED -> {
                    pickImageLauncher.launch("image/*")
                }
                else -> {
                    // If the user grants the permission, the requestPermissionLauncher callback
                    // opens the picker.
                    requestPermissionLauncher.launch(permission)
                }
            }
        }

        binding.downloadImg.setOnClickListener {
            (mContext as BaseActivity<*, *>).showDrainageDialog()
        }

    }


    // 图片选择器
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // 将Uri转换为File并上传
            val file = getFileFromUri(it)
            // The file is null when the copy failed or the image was too large; in both cases
            // nothing is uploaded.
            file?.let { f ->
                viewModel.uploadImage(f)
            }
        }
    }

    // 权限请求
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // Only a granted result opens the picker; a denial ends the flow with no message.
            pickImageLauncher.launch("image/*")
        }
    }




    /**
     * Builds the nickname dialog, wires close and submit to tracking events, shows it, then logs
     * the show event.
     */
    private fun showChangeAppellationDialog(){
        val changeAppellationDialog = ChangeAppellationDialog(mContext)
        changeAppellationDialog.setTipListener(object : ChangeAppellationDialog.TipListener{
            override fun close() {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.value,
                    "other",
                    "userClose",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,
                    "",
                    "启动页",
                    ""
                )
            }

            override fun sure(nicknameStr: String?) {
                // The dialog is dismissed before the update request is sent; the result toast
                // comes from the userInfoUpdateResult observer.
                changeAppellationDialog.dismiss()


                // A null nickname from the dialog is passed through unchanged.
                viewModel.userInfoUpdate(nicknameStr)
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.value,
                    "other",
                    "userClick",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,
                    "",
                    "启动页",
                    ""
                )
            }

        })

        changeAppellationDialog.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.value,
            "other",
            "userInto",
            "排行榜",
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,
            "",
            "启动页",
            ""
        )
    }

    // 将Uri转换为File并校验文件大小
    private fun getFileFromUri(uri: Uri): File? {
        // Copies the picked content into a timestamped .jpg in cacheDir whatever its real type,
        // then checks the size of the copy.
        return try {
            val inputStream = requireActivity().contentResolver.openInputStream(uri)
            // If openInputStream returns null, let yields null and the method returns null without
            // a toast.
            inputStream?.let {
                val file = File(requireContext().cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
                it.use { input ->
                    file.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                
                // 校验文件大小（1M = 1024 * 1024 bytes）
                val fileSize = file.length()
                val maxSize = 1024 * 1024 // 1M
                
                // The limit is 1,048,576 bytes: a file of exactly that size passes, while
                // 1,048,577 bytes is deleted and rejected.
                if (fileSize > maxSize) {
                    // 文件超过1M，删除文件并提示用户
                    file.delete()
                    ToastUtil.showMessage("图片过大，请上传小于1M的图片")
                    // A non-local return out of the let block, so the whole method returns null
                    // here.
                    return null
                }
                
                file
            }
        } catch (e: Exception) {
            // Any exception during opening or copying shows a generic failure toast and gives no
            // file.
            ToastUtil.showMessage("图片处理失败")
            null
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again through hide/show, both the profile and the role list
        // are reloaded.
        if (!hidden) {
            viewModel.findUserInfo()
            viewModel.getMyRoleList()
        }
    }

    /**
     * 显示创建角色弹窗
     */
    private fun showCreateRoleDialog() {
        // 获取解锁配置
        val configItem = AppDataManager.getUnlockConfigByCode("CUSTOM_ROLE_CREATE")
        // Falls back to one ad when the CUSTOM_ROLE_CREATE config is missing or has no adCount.
        val adCount = configItem?.adCount ?: 1 // 默认看1次广告
        
        val tipDialog = TipDialog2(
            mContext,
            "是否创建角色",
            "完成观看任务，即可创建角色",
            adCount
        )
        
        tipDialog.setTipListener(object : TipDialog2.TipListener{
            // Plays one rewarded ad per request; each reward calls tipDialog.lookAdsAdd() to
            // update the dialog's progress.
            override fun lookAds(groupId: String) {
                // 播放激励广告
                AdShowManager.showRewardAd(
                    activity = requireActivity(),
                    delegate = object : RewardAdStateDelegate(
                        adsViewModel = adsViewModel,
                        adTrigger = AdTrigger.AI_SQUARE_ADD_HAREM_UNLOCK.value,
                        adGroupId = groupId,
                        immersiveEnabled = false,
                        showSlideUpText = 0,
                        loadingDialog = (activity as BaseActivity<*, *>).loadingDialog,
                        handleRewardArrived = { tipDialog.lookAdsAdd() }
                    ) {},
                    autoLoadNextAd = false
                )
            }

            // Sends the unlock request for the ad group; a true result opens the creation page
            // through the customRoleUnlockResult observer.
            override fun completeLookAds(groupId: String) {
                // 广告播放完成，调用解锁接口
                viewModel.customRoleUnlock(groupId)
            }

            // The container is force-unwrapped, so a null container from the dialog throws.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // 显示原生广告
                AdShowManager.showNativeAd(
                    activity = requireActivity(),
                    container = nativeAdView!!,
                    delegate = object : NativeAdStateDelegate(
                        adsViewModel = adsViewModel,
                        adTrigger = AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                    ) {},
                    autoLoadNextAd = false
                )
            }

            // Closing the dialog has no side effects.
            override fun close() {
                // 弹窗关闭
            }

        })
        
        tipDialog.show()
    }

}
