// Stand-in for the com.cssky ad SDK's splash ad: a plain page with the word "广告" put into the given
// container, with a "跳过" button counting down SHOW_SECONDS; load, show, click and close reach the
// listener on the main thread.
package com.cssky.adadapter

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cssky.adadapter.model.AdEcpmInfo

interface SplashAdListener {
    fun onLoadSuccess(adEcpmInfo: AdEcpmInfo)
    fun onLoadFail(errMsg: String)
    fun onShowSuccess(adEcpmInfo: AdEcpmInfo)
    fun onShowFail(errMsg: String)
    fun onAdClick(adEcpmInfo: AdEcpmInfo)
    fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo)
}

class SplashAd(private val activity: Activity) {

    fun loadAndShow(container: ViewGroup, listener: SplashAdListener) {
        val info = CsAdSdk.adInfo(CsAdSdk.TYPE_SPLASH)
        CsAdSdk.load(CsAdSdk.TYPE_SPLASH) {
            if (activity.isFinishing) {
                listener.onLoadFail("activity is finishing")
                return@load
            }
            listener.onLoadSuccess(info)
            if (!container.isAttachedToWindow) {
                listener.onShowFail("container is not on screen")
                return@load
            }
            val page = LinearLayout(activity)
            val skip = Button(activity)
            var left = SHOW_SECONDS
            val tick = object : Runnable {
                override fun run() {
                    if (left == 0) {
                        container.removeView(page)
                        listener.onAdClose(CLOSE_TYPE_TIME_OVER, info)
                        return
                    }
                    skip.text = "跳过 $left"
                    left--
                    CsAdSdk.mainHandler.postDelayed(this, 1000)
                }
            }
            skip.setOnClickListener {
                CsAdSdk.mainHandler.removeCallbacks(tick)
                container.removeView(page)
                listener.onAdClose(CLOSE_TYPE_SKIP, info)
            }
            page.orientation = LinearLayout.VERTICAL
            page.gravity = Gravity.CENTER
            page.setBackgroundColor(Color.DKGRAY)
            page.addView(skip)
            page.addView(TextView(activity).apply {
                text = "广告"
                textSize = 32f
                setTextColor(Color.WHITE)
                setOnClickListener { listener.onAdClick(info) }
            })
            container.addView(page, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            listener.onShowSuccess(info)
            tick.run()
        }
    }

    companion object {
        const val SHOW_SECONDS = 5
        const val CLOSE_TYPE_SKIP = 1
        const val CLOSE_TYPE_TIME_OVER = 2
    }
}
