/*
 * Builds a multi-character scene from a typed description and at least two picked roles, then
 * opens its group chat. initData fills a vertical list of candidate roles through intimacyList and
 * sets up a horizontal strip for the picked roles, and initClick mirrors each tap on a candidate
 * into that strip. The create button checks the input, then either creates the scene at once for
 * VIP users or shows a reward ad, whose unlock result (observed in initObserver) starts creation.
 * A successful create stores the scene and room ids on SquareFragment, starts GroupChatActivity
 * and closes this screen.
 */
package com.torrara.archive.ui.activity.square

import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrara.archive.App
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.FontManager
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.databinding.ActivityCreateSceneBinding
import com.torrara.archive.ui.activity.chat.GroupChatActivity
import com.torrara.archive.ui.adapter.square.SceneRoleAdapter
import com.torrara.archive.ui.adapter.square.SelectRoleAdapter
import com.torrara.archive.ui.dialog.chat.SpacesItemDecoration
import com.torrara.archive.ui.fragment.square.SquareFragment
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.square.CreateViewModel

class CreateSceneActivity : BaseActivity<ActivityCreateSceneBinding, CreateViewModel>() {

    /**
     * Shared app-wide instance, handed to the reward-ad delegate so ad events go through it.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(): ActivityCreateSceneBinding {
        return ActivityCreateSceneBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<CreateViewModel> {
        return CreateViewModel::class.java
    }


    /**
     * Both adapters stay null until initData runs, so the safe calls in initObserver and initClick
     * do nothing before then.
     */
    private var sceneRoleAdapter: SceneRoleAdapter? = null
    private var selectRoleAdapter: SelectRoleAdapter? = null

    override fun initObserver() {
        super.initObserver()
        // Hands the whole candidate list to the adapter and redraws every row.
        viewModel.intimacyListResult.observe(this) { data ->
            sceneRoleAdapter?.setData(data)
            sceneRoleAdapter?.notifyDataSetChanged()
        }
        viewModel.multiSceneCreateResult.observe(this) { data ->
            SquareFragment.sceneId = data.sceneId
            SquareFragment.roomId = data.roomId
            val intent = Intent(this, GroupChatActivity::class.java).apply {
                // The room id goes into the extra as a string.
                putExtra("roomId", data.roomId.toString())
            }
            startActivity(intent)
            finish()
        }
        viewModel.multiSceneUnlockEnterResult.observe(this) { result ->
            if (result) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.value,
                    "other",
                    "other",
                    "创建多人场景",
                    BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
                    BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
                    "场景创建成功",
                    "首页",
                    ""
                )

                // The ids are read from the picked list when the unlock result arrives, not when
                // the button was pressed. If the adapter is missing, the list is empty.
                val ids = selectRoleAdapter?.dataBean?.map { it.id.toString() } ?: emptyList()
                viewModel.multiSceneCreate(binding.sceneDesc.text.toString(), ids)
            }
        }
    }

    override fun initData() {
        super.initData()
        sceneRoleAdapter = SceneRoleAdapter(this)
        binding.roleRecyclerView.adapter = sceneRoleAdapter
        binding.roleRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        selectRoleAdapter = SelectRoleAdapter(this)
        binding.selectRecyclerView.adapter = selectRoleAdapter
        binding.selectRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // A 0 dp gap converts to 0 px. The 8 dp top gap scales with density, so at density 2.0 it
        // becomes 16 px, and toInt truncates any fraction.
        val spacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f, resources.displayMetrics
        ).toInt()
        val topSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f, resources.displayMetrics
        ).toInt()
        binding.selectRecyclerView.addItemDecoration(SpacesItemDecoration(spacing,topSpacing))
        // Starts loading the candidates; they arrive later through intimacyListResult.
        viewModel.intimacyList("", null)

        // Logs that the create page was shown; the unlock observer logs the same event with
        // "other" and a success label.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.value,
            "other",
            "userInto",
            "创建多人场景",
            BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
            BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
            "创建场景页面展示",
            "首页",
            ""
        )
        FontManager.applyFont(binding.title, 2)
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }

        sceneRoleAdapter?.setOnItemClickListener(object : SceneRoleAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?) {
                if (dataBean == null) return

                // If selectedPositions holds the tapped position, the role is added to the picked
                // strip; otherwise it is removed. List.remove drops the first equal element and
                // does nothing when there is none.
                val isSelect = sceneRoleAdapter?.selectedPositions?.contains(position) ?: false
                selectRoleAdapter?.dataBean?.let { selectList ->
                    if (isSelect) {
                        selectList.add(dataBean)
                    } else {
                        selectList.remove(dataBean)
                    }
                    selectRoleAdapter?.notifyDataSetChanged()
                }
            }
        })

        binding.button.setOnClickListener {
            // isNullOrBlank also rejects a description made only of spaces.
            if (binding.sceneDesc.text.isNullOrBlank()) {
                ToastUtil.showMessage("请输入场景描述")
                return@setOnClickListener
            }
            val ids = selectRoleAdapter?.dataBean?.map { it.id.toString() } ?: emptyList()
            // A scene needs at least two roles, so with one picked role the toast shows and
            // nothing is sent.
            if (ids.size < 2) {
                ToastUtil.showMessage("请选择角色")
                return@setOnClickListener
            }

            // VIP users skip the ad and create the scene straight away.
            if (App.isVIP()) {
                viewModel.multiSceneCreate(binding.sceneDesc.text.toString(), ids)
            } else {
                // A new id is made on each click and shared by the ad delegate and the unlock
                // call.
                val adGroupId = AdIdGenerator.generateIdForAdGroupId()
                AdShowManager.showRewardAd(
                    this,
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_CREATE_SCENE_UNLOCK.value,
                        adGroupId,
                        false,
                        0,
                        loadingDialog,
                        {
                            // The unlock call reuses the adGroupId made before showing the ad. Its
                            // result arrives in multiSceneUnlockEnterResult, and only a true
                            // result creates the scene.
                            viewModel.multiSceneUnlockEnter(adGroupId)
                        }
                    ) {
                    },
                    false
                )
            }
        }
    }

}
