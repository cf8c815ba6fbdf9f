/*
 * Handles the role-selection dialog's callbacks on the square page by gating actions behind reward
 * ads. Confirming a scene shows a reward ad, then opens a two-party or three-party chat screen.
 * Viewing a role shows an ad to non-VIP users, then calls back into the dialog. The dialog's
 * native ad slot is filled through AdShowManager. All ad calls pass autoLoadNextAd = false.
 */
package com.torrara.archive.ui.fragment.square

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import com.torrara.archive.App
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.square.MultiSceneData
import com.torrara.archive.ui.activity.chat.ThereChatActivity
import com.torrara.archive.ui.activity.chat.TwoChatActivity
import com.torrara.archive.ui.dialog.square.SelectRoleDialog

import java.io.Serializable

import kotlin.jvm.internal.Ref

/**
 * The dialog is held through a Ref.ObjectRef, so its element is read when a callback runs. A
 * dialog assigned after this listener was built is still reached.
 */
class RoleTipListener(
    private val squareFragment: SquareFragment,
    private val selectRoleDialog:Ref.ObjectRef<SelectRoleDialog>
) : SelectRoleDialog.TipListener{
    override fun close() {

    }

    override fun role(dataBean: AIDetailsData?, position: Int) {

    }

    /**
     * Before the ad is shown, the fragment's activity is cast to BaseActivity to get its
     * loadingDialog. That cast throws if the activity is not a BaseActivity. The reward callback
     * chooses the screen from the last character of sceneType. For example, "x_2" opens
     * TwoChatActivity and "x_3" opens ThereChatActivity. A null sceneType, or any other last
     * character, opens nothing.
     */
    override fun sure(dataBean: MultiSceneData) {
        //获取广告组ID
        val adGroupID = AdIdGenerator.generateIdForAdGroupId()
        //显示广告
        AdShowManager.showRewardAd(
            activity = squareFragment.requireActivity(),
            delegate = SureRewardDelegate(
                adGroupID,
                squareFragment.adsViewModel,
                AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value,
                (squareFragment.activity as BaseActivity<*, *>).loadingDialog) {
                //奖励回调
                if (dataBean.sceneType?.takeLast(1) == "2") {
                    // requireActivity throws if the fragment is no longer attached when the reward
                    // callback runs.
                    val context: Context = squareFragment.requireActivity()
                    val intent = Intent(context, TwoChatActivity::class.java)
                    val pair: Pair<String, Any> = "SceneData" to dataBean
                    val (key, value) = pair
                    // The value is typed Any, so this when picks the matching putExtra overload.
                    // If dataBean matches none of the listed types, the activity starts without a
                    // SceneData extra.
                    when (value) {
                        is String -> intent.putExtra(key, value)
                        is Int -> intent.putExtra(key, value)
                        is Long -> intent.putExtra(key, value)
                        is Boolean -> intent.putExtra(key, value)
                        is Float -> intent.putExtra(key, value)
                        is Double -> intent.putExtra(key, value)
                        is Bundle -> intent.putExtra(key, value)
                        is Serializable -> intent.putExtra(key, value)
                    }
                    context.startActivity(intent)
                } else if (dataBean.sceneType?.takeLast(1) == "3") {
                    val context: Context = squareFragment.requireActivity()
                    val intent = Intent(context, ThereChatActivity::class.java)
                    val pair: Pair<String, Any> = "SceneData" to dataBean
                    val (key, value) = pair
                    when (value) {
                        is String -> intent.putExtra(key, value)
                        is Int -> intent.putExtra(key, value)
                        is Long -> intent.putExtra(key, value)
                        is Boolean -> intent.putExtra(key, value)
                        is Float -> intent.putExtra(key, value)
                        is Double -> intent.putExtra(key, value)
                        is Bundle -> intent.putExtra(key, value)
                        is Serializable -> intent.putExtra(key, value)
                    }
                    context.startActivity(intent)
                }
            }, autoLoadNextAd = false)
    }

    /**
     * VIP users skip the ad. Everyone else reaches the same dialog call only from the reward
     * callback.
     */
    override fun lookAds(dataBean: AIDetailsData?, position: Int) {
        if (App.isVIP()) {
            selectRoleDialog.element.lookAds(dataBean, position)
        } else {
            //获取广告组ID
            var adGroupID = AdIdGenerator.generateIdForAdGroupId()
            //显示广告
            AdShowManager.showRewardAd(
                activity = squareFragment.requireActivity(),
                delegate = PeopleUnlockRewardDelegate(
                    adGroupID,
                    squareFragment.adsViewModel,
                    AdTrigger.AI_SCENE_PEOPLE_UNLOCK.value,
                    (squareFragment.activity as BaseActivity<*, *>).loadingDialog) {
                    //广告奖励回调
                    selectRoleDialog.element.lookAds(dataBean, position)
                }, autoLoadNextAd = false
            )
        }
    }

    /**
     * nativeAdView is force-unwrapped, so a null container throws NullPointerException.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        //广告
        AdShowManager.showNativeAd(
            activity = squareFragment.requireActivity(),
            container = nativeAdView!!,
            delegate = TipNativeAdDelegate(
                squareFragment.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ), autoLoadNextAd = false
        )
    }

}
