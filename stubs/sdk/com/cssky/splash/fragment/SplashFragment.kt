// Stand-in for the com.cssky splash SDK's SplashFragment: a plain front-ad page that counts the
// reward ads watched. "看广告" asks the host to show one (showReward); the host calls addNum() for
// each one rewarded, and at numberOfAds the page calls complete().
package com.cssky.splash.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cssky.splash.data.SplashAdData
import org.json.JSONArray

class SplashFragment : Fragment() {

    interface SplashEventListener {
        fun showReward(hasLookAdNum: Int)
        fun showToast(msg: String)
        fun complete()
        fun loadImg(img: ImageView, url: String?)
        fun setImg(img: ImageView)
    }

    private var listener: SplashEventListener? = null
    private val data get() = requireArguments().getSerializable(KEY_DATA) as SplashAdData

    /** Reward ads watched on this page. */
    private var hasLookAdNum = 0

    private var progressText: TextView? = null
    private var lookButton: Button? = null
    private val enableButton = Runnable { lookButton?.isEnabled = true }

    fun setSplashEventListener(listener: SplashEventListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        val url = data.imageJson?.let { if (it.trim().startsWith("[")) JSONArray(it).optString(0) else it }
        if (url.isNullOrEmpty()) listener?.setImg(image) else listener?.loadImg(image, url)
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        if (requireArguments().getBoolean(KEY_SHOW_TITLE)) {
            column.addView(TextView(context).apply {
                text = data.titleOfAds ?: "看广告"
                textSize = 22f
                setTextColor(Color.WHITE)
            })
        }
        progressText = TextView(context).apply { setTextColor(Color.WHITE) }
        column.addView(progressText)
        lookButton = Button(context).apply {
            text = "看广告"
            setOnClickListener {
                isEnabled = false
                postDelayed(enableButton, data.buttonCooldown)
                listener?.showReward(hasLookAdNum)
            }
        }
        column.addView(lookButton)
        updata()
        return FrameLayout(context).apply {
            setBackgroundColor(Color.DKGRAY)
            addView(image, FrameLayout.LayoutParams(-1, -1))
            addView(column, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        }
    }

    /** Counts one more rewarded ad; the last one completes the page. */
    fun addNum() {
        hasLookAdNum++
        updata()
        if (hasLookAdNum >= data.numberOfAds) listener?.complete()
    }

    /** Drops the pending button cooldown and turns the button on again. */
    fun removeCallback() {
        lookButton?.removeCallbacks(enableButton)
        lookButton?.isEnabled = true
    }

    /** Shows the current count. */
    fun updata() {
        progressText?.text = "已看广告 $hasLookAdNum/${data.numberOfAds}"
    }

    override fun onDestroyView() {
        removeCallback()
        progressText = null
        lookButton = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_DATA = "data"
        private const val KEY_SHOW_TITLE = "showTitle"

        /** @param showTitle whether the page shows titleOfAds */
        @JvmStatic
        fun newInstance(data: SplashAdData, showTitle: Boolean): SplashFragment =
            SplashFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_DATA, data)
                    putBoolean(KEY_SHOW_TITLE, showTitle)
                }
            }
    }
}
