/*
 * Holds the process-wide state: instance is set first in onCreate, so the companion's channel,
 * subChannelId and SpUtil reads through it work only after that. The view models are built lazily
 * on first use and then shared by every screen. isNoRisk and isVIP read userInfo, which holds a
 * blank UserInfoData until it is replaced. Lifecycle callbacks count the started activities, so
 * KeepAliveService runs only while the app has no started activity.
 */
package com.torrara.archive

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.common.DeviceIDManager
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.data.model.remote.user.UserInfoData
import com.torrara.archive.service.KeepAliveService
import com.torrara.archive.viewmodel.MainViewModel
import com.torrara.archive.viewmodel.SplashViewModel
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * The application: holds the view models the screens share and the signed-in user.
 */
class App : Application() {

    /** The id openApp() returned for this run. */
    var recordsId: String? = null

    /**
     * Count of started but not yet stopped activities; it is changed only by the lifecycle
     * callbacks below, which run on the main thread.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        instance = this
        DeviceIDManager.startCollectDeviceId()
        // KeepAliveService runs while no activity of the app is started.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The post-increment tests the count from before this start, so only the step from
                // 0 to 1 stops the service. Moving from screen A to B starts B (1 to 2) before A
                // stops (2 to 1), so the service is not started in between.
                if (startedActivities++ == 0) KeepAliveService.stop(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                // The pre-decrement tests the new count, so only the drop to 0 starts the service.
                if (--startedActivities == 0) KeepAliveService.start(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun initADSDK(onSuccess: () -> Unit) {
        AdShowManager.init(this, onSuccess)
    }

    companion object {
        lateinit var instance: App

        val adsViewModel by lazy { AdsViewModel() }
        val loginViewModel by lazy { SplashViewModel() }
        val mainViewModel by lazy { MainViewModel() }

        /** The login's channel, as SplashActivity stores it. */
        val channel: String get() = SpUtil.getString(instance, "KEY_CHANNEL", "") ?: ""
        /**
         * Has no default, so this is null when no sub-channel was stored.
         */
        val subChannelId: String? get() = SpUtil.getString(instance, "KEY_SUB_CHANNEL_ID")

        /** Set by UserRepository.findUserInfo. */
        var userInfo: UserInfoData = UserInfoData()

        fun isNoRisk(): Boolean = userInfo.risk == 0

        fun isVIP(): Boolean = userInfo.vip
    }
}
