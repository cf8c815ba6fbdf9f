// Stand-in for the com.cssky ad SDK's native (feed) ad: a plain bar with the word "广告" and a close
// button, put into the given container; its show reaches the listener on the main thread.
package com.cssky.adadapter

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cssky.adadapter.model.AdEcpmInfo

interface NativeAdListener {
    fun onAdShow(adEcpmInfo: AdEcpmInfo)
}

class NativeAd(private val activity: Activity) {

    /** Replaces the container's views with the ad; "关闭" takes it out again. */
    fun show(container: ViewGroup, listener: NativeAdListener) {
        val info = CsAdSdk.adInfo(CsAdSdk.TYPE_NATIVE)
        val bar = LinearLayout(activity)
        bar.setBackgroundColor(Color.DKGRAY)
        bar.addView(TextView(activity).apply {
            text = "广告"
            setTextColor(Color.WHITE)
        })
        bar.addView(Button(activity).apply {
            text = "关闭"
            setOnClickListener { container.removeView(bar) }
        })
        container.removeAllViews()
        container.addView(bar)
        listener.onAdShow(info)
    }
}
