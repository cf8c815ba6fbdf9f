/*
 * Lets the user set up a story-based plot chat: it loads a story's details, fills a list of the
 * story's roles, lets each role be assigned to the user or to an AI chosen from a dialog, then
 * asks the server to bind those roles and open a chat room. Control runs as a chain of view-model
 * calls and observed results: storyDetail fills the screen, a role tap calls intimacyList and
 * opens the picker, the enter button validates and calls storySelectRoles, a true result calls
 * storyEnter, and the room id it returns starts PlotChatActivity. Stories that are not unlocked
 * need VIP status or a watched reward ad before the roles are submitted. The role being edited is
 * tracked in currentPosition between the tap and the dialog's callback.
 */
package com.torrara.archive.ui.activity.square

import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.App
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.FontManager
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.data.api.BindingsItem
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.square.RoleList
import com.torrara.archive.data.model.remote.square.StoryDetailData
import com.torrara.archive.databinding.ActivityCreatePlotChatBinding
import com.torrara.archive.ui.activity.chat.PlotChatActivity
import com.torrara.archive.ui.adapter.square.SceneAddRoleAdapter
import com.torrara.archive.ui.dialog.chat.SpacesItemDecoration
import com.torrara.archive.ui.dialog.square.AddRoleToSceneDialog
import com.torrara.archive.viewmodel.square.CreateViewModel

class CreatePlotChatActivity : BaseActivity<ActivityCreatePlotChatBinding,CreateViewModel>() {

   private var storyId:String? = null

   /**
    * Built in initData; initClick only attaches its click listener if the adapter already exists
    * by then.
    */
   var sceneAddRoleAdapter: SceneAddRoleAdapter? = null

   /**
    * Latest story detail from storyDetailResult; its unlocked flag picks the entry path and its
    * role list is what the picker dialog edits.
    */
   var currentStoryDetailData: StoryDetailData? = null

   /**
    * Index of the role row last tapped, set just before the picker opens; -1 until a row is
    * tapped.
    */
   var currentPosition = -1
   private val adsViewModel by lazy {
      App.adsViewModel
   }
   override fun getViewBinding(): ActivityCreatePlotChatBinding {
      return ActivityCreatePlotChatBinding.inflate(layoutInflater)
   }

   override fun getViewModelClass(): Class<CreateViewModel> {
      return CreateViewModel::class.java
   }

   override fun initObserver() {
      super.initObserver()
      // Fills the header and hands the story's roles to the adapter, then redraws the whole list.
      viewModel.storyDetailResult.observe(this) {
         currentStoryDetailData = it
         binding.title.text = it.storyName.toString()
         GlideUtil.loadImage(this,it.coverUrl,binding.img)
         binding.plotDesc.text = it.description.toString()
         sceneAddRoleAdapter?.setData(it.roleList)
         sceneAddRoleAdapter?.notifyDataSetChanged()
      }

      // Only a true result moves on to entering the story; a false result leaves the user on this
      // screen.
      viewModel.storySelectRolesResult.observe(this) {
         if (it) {
            viewModel.storyEnter(storyId.toString())
         }
      }

      // Passes the returned room id to the chat screen and closes this one, so going back from the
      // chat skips the setup page.
      viewModel.storyEnterResult.observe(this) {
         val intent = Intent(this,PlotChatActivity::class.java)
         intent.putExtra("roomId",it.roomId.toString())
         startActivity(intent)
         finish()
      }

      viewModel.intimacyListResult.observe(this) {
         val nickname = App.userInfo.nickname
         val userId = App.userInfo.id.toInt()
         // 列表首位插入用户自己
         it.add(0, AIDetailsData(userId, nickname))

         // The picker's list now holds the user's own entry first, followed by the AI entries from
         // the intimacy list.
         val dialog = AddRoleToSceneDialog(this,it)
         dialog.setTipListener(object : AddRoleToSceneDialog.TipListener{

            override fun onItemClick(dataBean: AIDetailsData?,actorType:String?) {
               // Writes the choice into the role at the tapped row: actor type, AI id (0 if no
               // item was passed), display name and avatar. A full redraw then shows the
               // assignment.
               currentStoryDetailData?.roleList?.get(currentPosition)?.actorType = actorType
               currentStoryDetailData?.roleList?.get(currentPosition)?.actorAiId = dataBean?.id?:0
               currentStoryDetailData?.roleList?.get(currentPosition)?.actorDisplayName = dataBean?.aiName
               currentStoryDetailData?.roleList?.get(currentPosition)?.avatarUrl = dataBean?.avatar
               sceneAddRoleAdapter?.notifyDataSetChanged()
            }
         })
         dialog.show()
      }
   }


   override fun initData() {
      super.initData()
      setupWindowInsetsForTopBar()
      // storyId is reused by storyDetail, storySelectRoles and storyEnter.
      storyId = intent.getStringExtra("storyId").toString()
      sceneAddRoleAdapter = SceneAddRoleAdapter(this@CreatePlotChatActivity)
      binding.roleRecyclerView.adapter = sceneAddRoleAdapter
      binding.roleRecyclerView.layoutManager = LinearLayoutManager(this@CreatePlotChatActivity,LinearLayoutManager.VERTICAL, false)
      // Spacing is converted from dp to whole pixels; for example, 12dp at a density of 3.0 gives
      // 36 px, and the second value is always 0.
      binding.roleRecyclerView.addItemDecoration(SpacesItemDecoration(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12f,resources.displayMetrics).toInt(),TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,resources.displayMetrics).toInt()))

      // Starts the load whose result storyDetailResult handles.
      viewModel.storyDetail(storyId.toString())

      viewModel.behaviorAdd(
         BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value,
         "other","userInto","创建剧情页面",
         BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
         BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,"剧情创建页展示","首页","")


      FontManager.applyFont(binding.plotDesc)
      FontManager.applyFont(binding.plotTitle, 2)
      FontManager.applyFont(binding.title, 2)

   }

   override fun initClick() {
      super.initClick()
      binding.back.setOnClickListener {
         finish()
      }

      sceneAddRoleAdapter?.setOnItemClickListener(object : SceneAddRoleAdapter.OnItemClickListener {
         override fun onItemClick(view: View?, position: Int, dataBean: RoleList) {
            viewModel.behaviorAdd(
               BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value,
               "other","userClick","创建剧情页面",
               BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
               BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,"点击加入角色按钮","首页","")
            currentPosition = position
            // The dialog opens only when intimacyListResult arrives, which is why the row index is
            // stored first.
            viewModel.intimacyList("",null)
         }
      })

      binding.intoPlot.setOnClickListener {
         if(!validateRoleSelection()) return@setOnClickListener
         // One id is made per tap and passed to whichever path runs, ending up in
         // storySelectRoles.
         val adGroupId = AdIdGenerator.generateIdForAdGroupId()
         // Unlocked stories go straight to role submission with no VIP check or ad.
         if(currentStoryDetailData?.unlocked == true){
            viewModel.behaviorAdd(
               BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value,
               "other","userClick","创建剧情页面",
               BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
               BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,"已解锁进入剧情","首页","")
            createPlotChat(adGroupId)
            return@setOnClickListener
         }
         viewModel.behaviorAdd(
            BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value,
            "other","userClick","创建剧情页面",
            BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
            BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,"未解锁进入剧情","首页","")
         // Locked stories skip the ad for VIP users.
         if (App.isVIP()) {
            createPlotChat(adGroupId)
            return@setOnClickListener
         }
         // The chat is created only from the reward callback. The onAdClose override logs the
         // unlock-failed event when the ad closes without its reward.
         AdShowManager.showRewardAd(this,
            object : RewardAdStateDelegate(adsViewModel,AdTrigger.AI_CREATE_PLOT_UNLOCK.value,adGroupId, false, 0, loadingDialog, {
               viewModel.behaviorAdd(
                  BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value,
                  "other","other","创建剧情页面",
                  BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
                  BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,"剧情解锁成功","首页","")
               createPlotChat(adGroupId)
            }){
               override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                  super.onAdClose(adEcpmInfo, transId)
                  if (!isRewardArrived()) viewModel.behaviorAdd(
                     BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value,
                     "other","other","创建剧情页面",
                     BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
                     BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,"剧情解锁失败","首页","")
               }
            },false, )
      }
   }


   private fun validateRoleSelection(): Boolean {
      // A role counts as chosen once the picker has given it a non-empty actorType; unassigned
      // rows are left out.
      val dataList = sceneAddRoleAdapter?.dataBean?.filter {
         it.actorType.isNullOrEmpty() != true
      } ?: emptyList()
      val roleIds = dataList.map {
         it.roleId.toString()
      }
      val bindings = dataList.map {
         BindingsItem(it.roleId.toString(),it.actorType.toString(),it.actorAiId.toString())
      }
      // 判断是否选择了至少两个角色
      if (roleIds.size < 2) {
         ToastUtil.showMessage("至少选择2个角色")
         return false
      }
      // 检查 bindings 中是否有 "USER" 角色
      val userBinding = bindings.find { it.actorType == "USER" }
      if (userBinding == null) {
         ToastUtil.showMessage("未选择用户自己")
         return false
      }
      return true
   }

   /**
    * actorType 为 USER 表示用户自己
    * */
   private fun createPlotChat(adGroupId: String) {
      // Uses the same filter as validateRoleSelection, so the roles sent are exactly the
      // ones that were checked.
      val dataList = sceneAddRoleAdapter?.dataBean?.filter {
         it.actorType.isNullOrEmpty() != true
      } ?: emptyList()
      val roleIds = dataList.map {
         it.roleId.toString()
      }
      val bindings = dataList.map {
         BindingsItem(it.roleId.toString(),it.actorType.toString(),it.actorAiId.toString())
      }
      // Sends the story id, the chosen role ids and their actor bindings together with the ad
      // group id; the result comes back through storySelectRolesResult.
      viewModel.storySelectRoles(storyId.toString(),roleIds,bindings,adGroupId)
   }
}
