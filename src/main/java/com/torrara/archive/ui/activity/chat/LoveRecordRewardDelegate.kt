/*
 * Reward-ad delegate that, unlike the nullable-dialog delegates, requires a LoadingDialog. On
 * close it runs the base handling and then records a failure behavior event only if no reward
 * arrived.
 */
package com.torrara.archive.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * @description 单聊页恋爱记录解锁的激励广告回调
 */
class LoveRecordRewardDelegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog,
    callback: (Boolean) -> Unit,
) : RewardAdStateDelegate(model, triggerValue, adGroupId, false, 0, dialog, callback) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // The check runs after super, so the base close handling has finished. A null
        // aiDetailsData gives the label "恋爱记录解锁失败-null-null".
        if (!isRewardArrived()) {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.value, "other", "other", "单人聊天页",
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc, BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                "恋爱记录解锁失败-${activity.aiDetailsData?.id}-${activity.aiDetailsData?.aiName}", "首页", ""
            )
        }
    }

}
