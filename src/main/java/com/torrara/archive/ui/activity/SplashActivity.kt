/*
 * Runs the splash screen: it loads remote configuration, signs the user in or checks a stored
 * token, and then shows a splash ad or moves on to the next screen. A 100 ms timer fills the
 * progress bar and calls goMain after 7000 ms, so the screen always leaves even when network
 * results never arrive. The config observer starts the login chain, and either login observer
 * requests user info. The user info observer then chooses between the splash ad and goMain. goMain
 * can be reached from the timer and from several ad callbacks, and the jumped flag makes only the
 * first one navigate.
 */
package com.torrara.archive.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.App
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.Config
import com.torrara.archive.ad.adaction.SplashAdStateDelegate
import com.torrara.archive.common.DeviceIDManager
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.DeviceUtil
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.NetworkUtil
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.common.utils.mainHandler
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.ad.AdData
import com.torrara.archive.databinding.ActivitySplashBinding
import com.torrara.archive.viewmodel.SplashViewModel
import com.torrara.archive.viewmodel.ads.AdsViewModel

class SplashActivity : BaseActivity<ActivitySplashBinding, SplashViewModel>(), View.OnClickListener {
    val TAG = "SplashActivity"
    private val TIME_MAX = 7000
    /**
     * Milliseconds counted by updatePBRunnable. The timer compares it with TIME_MAX and divides it
     * by 70 to get the bar's progress.
     */
    private var updatePBTime = 0
    private var adData: AdData? = null
    private var adId: String = "0"
    /**
     * Set by the first goMain call that passes the network check, so later calls return early.
     */
    private var jumped = false
    /**
     * Stays false if the timer navigates before allConfigResult arrives. openNextScreen passes it
     * on to SplashAdsActivity.
     */
    private var initAllConfigSuccess = false

    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(): ActivitySplashBinding = ActivitySplashBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    override fun initData() {
        viewModel.loadAllConfiguration()
        LogUtil.d(TAG, "initData -> ")
        // The timer is started here, before any result exists, so it also covers the case where
        // configuration loading fails.
        mainHandler.postDelayed(updatePBRunnable, TIME_INTERVAL.toLong())
    }

    private fun startLogin() {
        // The boxId passed to the callback is not used here. triggerLogin later reads
        // DeviceIDManager.boxId instead.
        DeviceIDManager.getBoxIdAsync(object : DeviceIDManager.SmRiskListener {
            override fun getBoxId(boxId: String) {
                handleLogin()
            }
        })
    }

    override fun initObserver() {
        super.initObserver()
        // Starts the sign-in chain. Without a stored token it logs in by device identity; with a
        // token it first asks the server whether the token is still valid.
        viewModel.allConfigResult.observe(this) {
            LogUtil.d(TAG, "systemInfoResult: $it")
            initAllConfigSuccess = true
            it.sys?.ad?.let { ad ->
                Config.setAdConfig(ad)
            }
            App.instance.initADSDK {
                LogUtil.d(TAG, "adSdk init success...")
            }
            adData = it?.advertisement
            // Falls back to "0" when sys, ad or id is missing. loginByIdentity sends this value.
            adId = it?.sys?.ad?.id ?: "0"
            SpUtil.putInt(this, "LOOK_ADS", 1)
            it?.advertisement?.openScreenImage?.let { openScreenImage ->
                GlideUtil.loadImage(this, openScreenImage, binding.loadImg) {
                    binding.logo.visibility = View.GONE
                }
            }
            // 读取token
            val token = SpUtil.getString(this, "TOKEN")
            LogUtil.d(TAG, "token: ${!TextUtils.isEmpty(token)}")
            if (TextUtils.isEmpty(token)) {
                startLogin()
            } else {
                // 进行校验
                viewModel.loginValid()
            }
        }
        // An invalid token is cleared before the identity login, so a later start does not retry
        // the same token. A valid token goes straight to the same requests that loginResult makes.
        viewModel.loginValidResult.observe(this) {
            LogUtil.d(TAG, "loginValidResult: $it")
            if (!it.valid) {
                // token失效 清理token
                viewModel.clearToken()
                startLogin()
            } else {
                viewModel.openApp()
                viewModel.unlockConfigGetAll()
                viewModel.getAiIntimacy()
                viewModel.findUserInfo()
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_APP_START.value,
                    "other",
                    "userInto",
                    "启动页",
                    "启动APP",
                    "",
                    "",
                    "启动页",
                    ""
                )
                // 初始化友盟
                if (it.isInitUmid) {
                    try {
                        DeviceIDManager.initUMConfigure()
                    } catch (e: Exception) {
                        LogUtil.e(TAG, "initUMConfigure error: ${e.message}")
                    }
                }
            }
        }
        // Does the same work as a valid token, and also marks KEY_FIRST_OPEN false. It stores the
        // channel ids only when they are non-empty, so an empty value never replaces one that was
        // saved earlier.
        viewModel.loginResult.observe(this) {
            LogUtil.d(TAG, "loginResult: $it")
            SpUtil.putBoolean(this, "KEY_FIRST_OPEN", false)
            viewModel.openApp()
            viewModel.unlockConfigGetAll()
            viewModel.getAiIntimacy()
            viewModel.findUserInfo()
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_APP_START.value,
                "other",
                "userInto",
                "启动页",
                "启动APP",
                "",
                "",
                "启动页",
                ""
            )
            // 初始化友盟
            if (it.umInit) {
                // Unlike the token branch, an exception here is swallowed without being logged.
                try {
                    DeviceIDManager.initUMConfigure()
                } catch (e: Exception) {
                }
            }
            // 保存渠道号
            it?.channelId?.let { channel ->
                if (channel.isNotEmpty()) {
                    SpUtil.putString(this, "KEY_CHANNEL", it.channelId)
                    LogUtil.d(TAG, "channel saved: ${it.channelId}")
                }
            }
            it?.subChannelId?.let { subChannel ->
                if (subChannel.isNotEmpty()) {
                    SpUtil.putString(this, "KEY_SUB_CHANNEL_ID", subChannel)
                    LogUtil.d(TAG, "subChannelId saved: ${it.subChannelId}")
                }
            }
        }
        viewModel.getAiIntimacyResult.observe(this) {
            LogUtil.d(TAG, "getAiIntimacyResult: $it")
        }
        // Only this result moves the splash forward. If findUserInfo never answers, the 7000 ms
        // timer calls goMain instead.
        viewModel.userInfoResult.observe(this) {
            LogUtil.d(TAG, "userInfoResult: $it")
            LogUtil.d(TAG, "isNoRisk : ${App.isNoRisk()}")
            if (App.isNoRisk()) {
                showSplashAd()
            } else {
                goMain()
            }
        }
        viewModel.unlockConfigGetAllResult.observe(this) {
            LogUtil.d(TAG, "unlockConfigGetAllResult: $it")
        }
        viewModel.openAppResult.observe(this) {
            LogUtil.d(TAG, "openAppResult: $it")
        }
        // Errors are only logged and do not navigate, so after a failure the screen waits for the
        // timer.
        viewModel.errorState.observe(this) {
            LogUtil.d(TAG, "errorState: $it")
        }
    }

    private fun handleLogin() {
        // Each outcome of the identity lookup ends in triggerLogin. A successful oaid passes 0.
        // After an oaid error, a umid that passes isValidIdentity passes 1, and a umid that fails
        // the check or errors passes 2.
        DeviceIDManager.getOaidAsync(object : DeviceIDManager.OaidListener {
            override fun onSuccess(oaid: String) {
                LogUtil.d(TAG, "getOaidAsync: $oaid")
                triggerLogin(0)
            }

            override fun onError(errorMsg: String) {
                LogUtil.d(TAG, "getOaidAsync: $errorMsg")
                // 初始化友盟
                DeviceIDManager.initUMConfigure()
                DeviceIDManager.getUmidAsync(object : DeviceIDManager.UmidListener {
                    override fun onSuccess(umid: String) {
                        LogUtil.d(TAG, "getUmidAsync: $umid")
                        if (DeviceUtil.isValidIdentity(umid)) {
                            triggerLogin(1)
                        } else {
                            triggerLogin(2)
                        }
                    }

                    override fun onError(errorMsg: String) {
                        LogUtil.d(TAG, "getUmidAsync: $errorMsg")
                        triggerLogin(2)
                    }
                })
            }
        })
    }

    fun triggerLogin(loginType: Int) {
        // loginType and the three ids are only written to the log as presence flags.
        // loginByIdentity receives only adId and true.
        val oaid = DeviceIDManager.oaid ?: ""
        val umid = DeviceIDManager.umid ?: ""
        val boxId = DeviceIDManager.boxId ?: ""
        LogUtil.d(
            TAG,
            "triggerLogin source=$loginType oaid=${oaid.isNotEmpty()} umid=${umid.isNotEmpty()} boxId=${boxId.isNotEmpty()}"
        )
        viewModel.loginByIdentity(adId, true)
    }

    private fun goMain() {
        LogUtil.d(TAG, "goMain -> ")
        // The bar is filled and the timer stopped even when the network check below fails and
        // reschedules the timer.
        binding.progressBar.progress = 100
        mainHandler.removeCallbacks(updatePBRunnable)
        // Returns before jumped is set, so the next call still takes the first-call path. The
        // timer runs again to retry each second until the network is back.
        if (!NetworkUtil.isNetworkAvailable(applicationContext)) {
            ToastUtil.showMessage("网络未连接")
            mainHandler.postDelayed(updatePBRunnable, 1000)
            return
        }
        // The first call only sets jumped and goes through openNextScreen. Any later call, for
        // example from an ad callback after the timer, does nothing.
        if (!jumped) {
            jumped = true
        } else {
            return
        }
        // 广告位状态 为空时 默认三个广告位
        if (adData == null) {
            // Without this default, openNextScreen's let would do nothing and the splash would
            // stay on screen. statusType "3" sends it down the branch that checks ads and
            // guidance.
            adData = AdData()
            adData?.numberOfAds = 3
            adData?.statusType = "3"
        }
        openNextScreen()
    }

    /**
     * 广告加载逻辑
     */
    private fun showSplashAd() {
        LogUtil.d(TAG, "showSplashAd")
        // The delegate's callbacks decide when the splash leaves. Load and show failures call
        // goMain at once. After a successful show, onAdClose calls goMain.
        AdShowManager.showSplashAd(
            this,
            binding.openAds,
            object : SplashAdStateDelegate(
                adsViewModel,
                AdTrigger.AI_LOAD_SPLASH.value
            ) {
                override fun onLoadSuccess(adEcpmInfo: AdEcpmInfo?) {
                    super.onLoadSuccess(adEcpmInfo)
                    if (adEcpmInfo == null) return
                    LogUtil.d(TAG, "loadSuccess: $adEcpmInfo")
                }

                override fun onLoadFail(errMsg: String) {
                    super.onLoadFail(errMsg)
                    LogUtil.d(TAG, "loadFail")
                    AdShowManager.preRewardAd(this@SplashActivity)
                    goMain()
                }

                override fun onShowSuccess(adEcpmInfo: AdEcpmInfo?) {
                    super.onShowSuccess(adEcpmInfo)
                    // Stops the timer so it cannot navigate away while the ad is on screen. The
                    // exit then depends on onAdClose.
                    mainHandler.removeCallbacks(updatePBRunnable)
                    AdShowManager.preRewardAd(this@SplashActivity)
                    if (adEcpmInfo == null) return
                    LogUtil.d(TAG, "showSuccess: $adEcpmInfo")
                    binding.progressBar.visibility = View.GONE
                    binding.logo.visibility = View.GONE
                }

                override fun onShowFail(errMsg: String) {
                    super.onShowFail(errMsg)
                    LogUtil.d(TAG, "showFail: $errMsg")
                    goMain()
                }

                override fun onAdClick(adEcpmInfo: AdEcpmInfo?) {
                    super.onAdClick(adEcpmInfo)
                    if (adEcpmInfo == null) return
                    LogUtil.d(TAG, "clickAd")
                }

                override fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo?) {
                    super.onAdClose(closeType, adEcpmInfo)
                    goMain()
                }
            }
        )

    }

    private val TIME_INTERVAL = 100

    /**
     * The runnable reschedules itself every 100 ms. For example, at 3500 ms the bar shows 3500 /
     * 70 = 50, and at 7000 ms it shows 100 and calls goMain instead of rescheduling.
     */
    private val updatePBRunnable: Runnable = object : Runnable {
        override fun run() {
            updatePBTime += TIME_INTERVAL
            binding.progressBar.progress = updatePBTime / 70
            if (updatePBTime >= TIME_MAX) {
                goMain()
                return
            }
            mainHandler.postDelayed(this, TIME_INTERVAL.toLong())
        }

    }


    override fun onClick(v: View) {

    }

    /**
     * 根据广告位状态跳转到广告页、引导页或首页
     */
    private fun openNextScreen() {
        // Every branch starts exactly one activity and then finishes this one.
        adData?.let {
            // Other status values start MainActivity. Either way this activity finishes.
            if (it.statusType == "3") {
                val isNoRisk = App.isNoRisk()
                val isFirst = SpUtil.getBoolean(this, "FIRST_LOOK_ADS", false)
                val isShowAd = AppDataManager.isShowFrontAd(false)
                LogUtil.d(TAG, "isNoRisk: $isNoRisk ,isFirst: $isFirst,isShowAd: $isShowAd")
                // The ad page needs all three conditions: no risk, isShowAd true, and not VIP.
                // isFirst is read only for the log.
                if (isNoRisk && isShowAd && !App.isVIP()) {
                    // 跳去广告页
                    val intent = Intent(this, SplashAdsActivity::class.java)
                    intent.putExtra("initAllConfigSuccess", initAllConfigSuccess)
                    startActivity(intent)
                } else {
                    // A GUIDANCE value of 0, which is also the default when nothing is stored,
                    // opens the guidance screen instead of MainActivity.
                    if (SpUtil.getInt(this, "GUIDANCE", 0) == 0) {
                        startActivity(Intent(this, GuidanceActivity1::class.java))
                    } else {
                        startActivity(Intent(this, MainActivity::class.java))
                    }
                }
                finish()
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending runnable so it does not run goMain or touch the binding after this
        // activity is destroyed.
        mainHandler.removeCallbacks(updatePBRunnable)
    }

}
