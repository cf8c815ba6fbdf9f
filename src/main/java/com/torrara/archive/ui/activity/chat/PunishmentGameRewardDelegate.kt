package com.torrara.archive.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.system.GiftData
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * @description 惩罚游戏解锁的激励广告回调
 */
class PunishmentGameRewardDelegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    private val giftData: GiftData,
    model: AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog?,
    callback: (Boolean) -> Unit,
) : RewardAdStateDelegate(model, triggerValue, adGroupId, false, 0, dialog, callback) {

    /**
     * Logs a failure event on close only when no reward arrived, tagged with the gift's name.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // The base close handling runs first, so the reward check is final. The label reads
        // "惩罚游戏解锁失败-<id>-<aiName>-<giftName>", and a null aiDetailsData gives "null" for both of
        // its parts.
        if (!isRewardArrived()) {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.value, "other", "other", "单人聊天页",
                BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.desc, BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.desc,
                "惩罚游戏解锁失败-${activity.aiDetailsData?.id}-${activity.aiDetailsData?.aiName}-${giftData.giftName}", "首页", ""
            )
        }
    }

}
