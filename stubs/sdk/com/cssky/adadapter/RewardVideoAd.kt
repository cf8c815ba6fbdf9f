// Stand-in for the com.cssky ad SDK's rewarded video: a plain full-screen page with the word "广告"
// instead of a video. Staying REWARD_SECONDS earns the reward; "关闭" (or Back) ends the ad.
// Show, reward and close reach the listener on the main thread.
package com.cssky.adadapter

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cssky.adadapter.model.AdEcpmInfo
import java.util.UUID

interface RewardAdListener {
    fun onAdShow(adEcpmInfo: AdEcpmInfo, transId: String)
    fun onReward(adEcpmInfo: AdEcpmInfo, transId: String, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?)
    fun onAdClose(adEcpmInfo: AdEcpmInfo, transId: String)
}

/**
 * @param immersive full screen without the status bar
 * @param seriesNo the ad's place in a series, shown on the page when above 0
 */
class RewardVideoAd(private val activity: Activity, private val immersive: Boolean, private val seriesNo: Int) {

    fun show(listener: RewardAdListener) {
        val info = CsAdSdk.adInfo(CsAdSdk.TYPE_REWARD)
        val transId = UUID.randomUUID().toString()
        val dialog = Dialog(
            activity,
            if (immersive) android.R.style.Theme_Black_NoTitleBar_Fullscreen else android.R.style.Theme_Black_NoTitleBar
        )
        val title = TextView(activity).apply {
            text = if (seriesNo > 0) "广告（第${seriesNo}个）" else "广告"
            textSize = 32f
            setTextColor(Color.WHITE)
        }
        val tip = TextView(activity).apply { setTextColor(Color.LTGRAY) }
        val close = Button(activity).apply {
            text = "关闭"
            setOnClickListener { dialog.dismiss() }
        }
        dialog.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.DKGRAY)
            addView(title)
            addView(tip)
            addView(close)
        })
        var left = REWARD_SECONDS
        val tick = object : Runnable {
            override fun run() {
                if (left == 0) {
                    tip.text = "奖励已获得"
                    listener.onReward(info, transId, true, 0, null)
                    return
                }
                tip.text = "${left}秒后可获得奖励"
                left--
                CsAdSdk.mainHandler.postDelayed(this, 1000)
            }
        }
        dialog.setOnDismissListener {
            CsAdSdk.mainHandler.removeCallbacks(tick)
            listener.onAdClose(info, transId)
        }
        dialog.show()
        listener.onAdShow(info, transId)
        tick.run()
    }

    companion object {
        const val REWARD_SECONDS = 5
    }
}
