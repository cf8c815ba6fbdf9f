/*
 * Reward-ad delegate for unlocking a user-created scene. After the ad closes without a reward, it
 * records a failure behaviour event through the square fragment's view model.
 */
package com.torrara.archive.ui.fragment.square

import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

class SceneUnlockRewardDelegate(
    private val squareFragment: SquareFragment,
    model: AdsViewModel,
    groupId: String,
    triggerValue: String,
    dialog: LoadingDialog,
    function: (Boolean) -> Unit
) : RewardAdStateDelegate(model,triggerValue,groupId,false,0,dialog,function) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // super.onAdClose runs before the check. The event is sent only on a false result, with
        // labels for the square page, the home tab and "self-created scene unlock failed".
        if (!isRewardArrived()) {
            //失败
            squareFragment.viewModel.behaviorAdd(
                BehaviorTrigger.AI_SQUARE_EVENT.value,
                "other",
                "other",
                "广场页面",
                BehaviorTrigger.AI_SQUARE_EVENT.desc,
                BehaviorTrigger.AI_SQUARE_EVENT.desc,
                "自创场景解锁失败",
                "首页",
                ""
            )
        }
    }
}
