/*
 * Runs the entry screen, where a splash fragment asks the user to watch rewarded ads before the
 * app continues to the guidance or main screen. initData first builds the listener the fragment
 * reports through. If the caller has not yet loaded the configuration, it starts the ad SDK and
 * leaves onResume to request the configuration. The configuration result then builds the fragment
 * and starts a token check or a login, and either one ends in the same four user-data requests.
 * The initAllConfigSuccess flag is shared by initData, onResume and the configuration observer,
 * and it keeps the fragment from being built twice.
 */
package com.torrara.archive.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.cssky.adadapter.model.AdEcpmInfo
import com.cssky.splash.data.SplashAdData
import com.cssky.splash.fragment.SplashFragment
import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.Config
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.common.utils.mainHandler
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.ad.AdData
import com.torrara.archive.databinding.ActivitySplashAdsBinding
import com.torrara.archive.viewmodel.SplashViewModel
import com.torrara.archive.viewmodel.ads.AdsViewModel

class SplashAdsActivity : BaseActivity<ActivitySplashAdsBinding, SplashViewModel>() {
    private val TAG = "SplashAdsActivity"
    /**
     * Starts from the stored ad data and is replaced by the advertisement part of the
     * configuration result.
     */
    private var adData :AdData? = AppDataManager.getAdData()

    /**
     * Set from the launching intent or by the first configuration result. While it is false, each
     * resume requests the configuration again.
     */
    private var initAllConfigSuccess = false
    var splashFragment: SplashFragment? = null
    override fun getViewBinding(): ActivitySplashAdsBinding {
        return ActivitySplashAdsBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    /**
     * Stays "0" unless the configuration result carries an ad id, and is sent as the login
     * argument.
     */
    private var adId : String? = "0"
    override fun initData() {
        setupWindowInsetsForTopBar()
        // A missing extra reads as false, which sends initData down the SDK-initialisation path.
        initAllConfigSuccess = intent.getBooleanExtra("initAllConfigSuccess",false)
        // Must be assigned before either fragment-creation site passes it on, because reading an
        // unassigned lateinit property throws.
        splashListener = object : SplashFragment.SplashEventListener {
            override fun showReward(hasLookAdNum: Int) {
                // The fragment's count of ads already watched is passed through, and the reward
                // delegate receives it plus one.
                showRewardedVideoAd(hasLookAdNum)
            }

            override fun showToast(msg: String) {
                ToastUtil.showMessage(msg)
            }

            // Marks that ads have been seen and increments the stored view count, for example 2
            // becomes 3, before leaving the screen.
            override fun complete() {
                SpUtil.putBoolean(this@SplashAdsActivity,"FIRST_LOOK_ADS",true)
                var lookCount = SpUtil.getInt(this@SplashAdsActivity,"KEY_USER_LOOK_COUNT",0)
                SpUtil.putInt(this@SplashAdsActivity,"KEY_USER_LOOK_COUNT",lookCount+1)
                // A missing GUIDANCE value reads as 0, so a user with no stored value goes to the
                // guidance screen.
                if (SpUtil.getInt(this@SplashAdsActivity,"GUIDANCE",0) == 0){
                    startActivity(Intent(this@SplashAdsActivity,GuidanceActivity1::class.java))
                }else{
                    startActivity(Intent(this@SplashAdsActivity,MainActivity::class.java))
                }
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                finish()
            }

            override fun loadImg(img: ImageView, url: String?) {
                GlideUtil.loadSplashImage(this@SplashAdsActivity, url, img)
            }

            override fun setImg(img: ImageView) {

            }
        }

        if (!initAllConfigSuccess){
            // preLoad is posted through mainHandler rather than called inside the SDK callback.
            App.instance.initADSDK {
                LogUtil.d(TAG,"adSdk init success...")
                mainHandler.post {
                    preLoad()
                }
            }
        }else{
            preLoad()
            // Missing ad data falls back to 3 ads and a 500 ms cooldown. isMinor is true only for
            // the string "0", so null gives false.
            val splashAdData = SplashAdData(
                adData?.numberOfAds ?: 3,
                adData?.imageJson,
                adData?.progressImageJson,
                adData?.titleOfAds,
                adData?.isMinor == "0",
                adData?.buttonCooldown ?:500L
            )
             // On this path the token is neither checked nor used for a login.
             splashFragment = SplashFragment.newInstance(splashAdData,true)
            splashFragment?.setSplashEventListener(splashListener)
            // The non-null assertion holds because the fragment was assigned just above.
            switchFragment(splashFragment!!)
        }

        viewModel.behaviorAdd(  BehaviorTrigger.AI_ADS_DIALOG_SHOW.value,
            "other","userInto","前置广告页","弹出前置广告","","","首页","")
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.allConfigResult.observe(this) { result ->
            LogUtil.d(TAG, "systemInfoResult: $result")
            // A second result, from a request sent on an earlier resume, changes nothing.
            if (initAllConfigSuccess) return@observe
            initAllConfigSuccess = true
            result.sys?.let {
                it.ad?.let { Config.setAdConfig(it) }
            }
            adData = result.advertisement
            // A config without an ad id leaves "0".
            adId =  result.sys?.ad?.id?:"0"
            SpUtil.putInt(this,"LOOK_ADS",1)
            var splashAdData = SplashAdData(
                adData?.numberOfAds ?: 3,
                adData?.imageJson,
                adData?.progressImageJson,
                adData?.titleOfAds,
                adData?.isMinor == "0",
                adData?.buttonCooldown ?:500L
            )

            splashFragment = SplashFragment.newInstance(splashAdData,true)
            splashFragment?.setSplashEventListener(splashListener)
            switchFragment(splashFragment!!)

            var token = SpUtil.getString(this@SplashAdsActivity,"TOKEN")
            LogUtil.d(TAG, "token present: ${!TextUtils.isEmpty(token)}")

            // A null or empty token goes straight to login, and any other token is validated
            // first.
            if (TextUtils.isEmpty(token)){
               handleLogin()
            }else{
                viewModel.loginValid()
            }


        }

        viewModel.loginValidResult.observe(this) { result ->
            LogUtil.d(TAG, "loginValidResult: $result")
            // An invalid token forces a new login.
            if (!result.valid){
                handleLogin()
            }else{
                // These are the same four requests that a successful login sends.
                viewModel.openApp()
                viewModel.unlockConfigGetAll()
                viewModel.getAiIntimacy()
                viewModel.findUserInfo()
            }
        }

        viewModel.loginResult.observe(this) { result ->
            LogUtil.d(TAG, "loginResult: $result")
            viewModel.openApp()
            viewModel.unlockConfigGetAll()
            viewModel.getAiIntimacy()
            viewModel.findUserInfo()
        }


        viewModel.userInfoResult.observe(this) { result ->
            LogUtil.d(TAG, "userInfoResult: $result")
            LogUtil.d(TAG, "isNoRisk : ${App.isNoRisk()}")
        }

        viewModel.openAppResult.observe(this) { result ->
            LogUtil.d(TAG, "openAppResult: $result")
            // A behaviour event is recorded only after openApp returns a result.
            viewModel.behaviorAdd(BehaviorTrigger.AI_ADS_DIALOG_SHOW.value,"other","userInto","广告页","ad-广告","","","启动页","")
        }
    }

    /**
     * The login is sent only when loadBoxId yields a non-null value. With null, none of the later
     * user-data requests happen.
     */
    private fun handleLogin() {
        loadBoxId {
            if (it != null) {
                viewModel.login(adId ?:"0")
            }
        }
    }

    private fun showRewardedVideoAd(hasLookAdNum: Int) {
        // The loading dialog is handed to the delegate, along with this activity's ad group id and
        // the one-based number of the ad about to play.
        showLoadingDialog()
        AdShowManager.showRewardAd(this,object : RewardAdStateDelegate(adsViewModel,
            AdTrigger.AI_FIRST_REWARDED.value, adGroupId, true, hasLookAdNum + 1,loadingDialog){
            // Set only when onReward reports isRewardValid as true; a closed ad without that reward does
            // not advance the fragment's count.
            var isComplete = false
            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                super.onAdClose(adEcpmInfo, transId)
                // The fragment's callback is removed on every close, whether or not a reward was
                // granted.
                splashFragment?.removeCallback()
                if (isComplete){
                    splashFragment?.addNum()
                }
            }
            override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?,isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                super.onReward(adEcpmInfo, transId,isRewardValid, rewardType,extraInfo)
                if (isRewardValid){
                    isComplete = true
                }
            }
        }, false)
    }
    private val adsViewModel : AdsViewModel by lazy {
        App.adsViewModel
    }

    /**
     * Generated once per activity instance, so every rewarded ad shown from this screen shares one
     * group id.
     */
    private val adGroupId : String = AdIdGenerator.generateIdForAdGroupId()


    private lateinit var  splashListener : SplashFragment.SplashEventListener

    /**
     * Uses add, not replace, so each call stacks one more fragment in frame_layout.
     */
    private fun switchFragment(targetFragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            add(R.id.frame_layout, targetFragment)
        }.commit()
    }

    private fun preLoad() {
        AdShowManager.preRewardAd(this)
        // The interstitial preload starts 300 ms after the rewarded-ad preload.
        mainHandler.postDelayed({ AdShowManager.preIntersAd(this) }, 300)
    }
    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume")
        if (!initAllConfigSuccess) {
            viewModel.loadAllConfiguration()
        }
        // The existing fragment is refreshed on every resume, including the first one.
        splashFragment?.updata()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The fragment's callback is cleared when the activity is destroyed.
        splashFragment?.removeCallback()
    }

}
