/*
 * Handles the close of a rewarded ad for the chat screen's model unlock, passing fixed false and 0
 * to the parent delegate. When the ad closes without a reward, it logs a failed-unlock behavior
 * event with the AI's id, name and a label for the type. It then calls lookAdsAdd on the tip
 * dialog.
 */
package com.torrara.archive.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.ui.dialog.TipDialog2
import com.torrara.archive.viewmodel.ads.AdsViewModel

import kotlin.jvm.internal.Ref

//激励广告状态代理，看广告解锁模型
class LookAdsStateDelegate(
    model: AdsViewModel,
    adPosition: String,
    adGroupId: String,
    dialog: LoadingDialog,
    onShowUnlock: (b: Boolean) -> Unit,
    private val activity: MainChatActivity,
    private val type: Int,
    private val tipDialog: Ref.ObjectRef<TipDialog2>
) : RewardAdStateDelegate(model, adPosition, adGroupId, false, 0, dialog, onShowUnlock) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?,transId: String?) {
        // The parent's close handling runs first, before the reward check below.
        super.onAdClose(adEcpmInfo,transId)
        //未拿到奖励时记录解锁失败
        if (!isRewardArrived()) {
            // Type 2 labels the failure "无限制", type 3 "爱意", any other type leaves it empty; a null
            // aiDetailsData prints "null" for id and name.
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,"other","other","单人聊天页",BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                "解锁失败-${activity.aiDetailsData?.id}-${activity.aiDetailsData?.aiName}-${if (type==2) "无限制" else if (type==3) "爱意" else ""}","首页","")
            // The dialog is read from the shared reference when the ad closes, so it must be
            // assigned by then.
            tipDialog.element.lookAdsAdd()
        }
    }

}
