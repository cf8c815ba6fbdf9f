/*
 * Splash-time view model that fires the startup network calls (login check, app-open record,
 * login, configuration, user info, intimacy and unlock settings, behavior logging) through
 * BaseViewModel's launchRequest. Each call publishes its result to its own MutableLiveData for the
 * screen to observe, and every failure message goes to the one shared errorState. loginResult is
 * the only result fed by two methods, login and loginByIdentity.
 */
package com.torrara.archive.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.torrara.archive.App
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.data.model.remote.chat.IntimacyConfigData
import com.torrara.archive.data.model.remote.system.AllConfigData
import com.torrara.archive.data.model.remote.system.LoginValidAndUmidData
import com.torrara.archive.data.model.remote.system.UnlockConfigGetAllData
import com.torrara.archive.data.model.remote.user.LoginData
import com.torrara.archive.data.model.remote.user.UserInfoData
import com.torrara.archive.data.repository.AdRepository
import com.torrara.archive.data.repository.BehaviorRepository
import com.torrara.archive.data.repository.SystemRepository
import com.torrara.archive.data.repository.UserRepository

class SplashViewModel : BaseViewModel() {

    /**
     * The repositories are lazy, so each is built on first use and a call touching one repository
     * never constructs the others.
     */
    private val adRepository by lazy { AdRepository() }

    private val userRepository by lazy { UserRepository() }

    private val systemRepository by lazy { SystemRepository() }

    private val behaviorRepository by lazy { BehaviorRepository() }

    private val appContext: Context = App.instance.applicationContext

    /**
     * Written by both login and loginByIdentity, so observers cannot tell which call produced a
     * value.
     */
    val loginResult = MutableLiveData<LoginData>()
    val allConfigResult = MutableLiveData<AllConfigData>()
    val userInfoResult = MutableLiveData<UserInfoData>()
    val openAppResult = MutableLiveData<String>()
    val loginValidResult = MutableLiveData<LoginValidAndUmidData>()
    val getAiIntimacyResult = MutableLiveData<IntimacyConfigData>()
    val behaviorAddResult = MutableLiveData<String>()
    val unlockConfigGetAllResult = MutableLiveData<List<UnlockConfigGetAllData>>()


    fun loginValid() {
        launchRequest(
            block = {
                val result = userRepository.loginValid()
                loginValidResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Besides publishing to openAppResult, the returned string is also stored in
     * App.instance.recordsId, where code outside this view model can read it.
     */
    fun openApp() {
        launchRequest(
            block = {
                val result = systemRepository.openApp()
                openAppResult.value = result
                LogUtil.d("Tag", "退出应用11:$result")
                App.instance.recordsId = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * With no argument the ad id sent to the repository is "0", the same default loginByIdentity
     * uses.
     */
    fun login(adId: String = "0") {
        launchRequest(
            block = {
                val result = userRepository.login(adId)
                loginResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * 加载所有配置
     */
    fun loadAllConfiguration() {
        launchRequest(
            block = {
                val result = systemRepository.loadAllConfiguration()
                allConfigResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * 获取用户信息
     */
    fun findUserInfo() {
        launchRequest(
            block = {
                val result = userRepository.findUserInfo()
                userInfoResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * 获取亲密度配置
     */
    fun getAiIntimacy() {
        launchRequest(
            block = {
                val result = systemRepository.getAiIntimacy()
                getAiIntimacyResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * 行为新增
     */
    fun behaviorAdd(triggerPoint: String, behaviorModule: String, behaviorType: String, behaviorTarget: String, behaviorTargetType: String, contentName: String, contentDetail: String, referer: String, behaviorDetail: String) {
        // All nine parameters are Strings forwarded positionally to
        // behaviorRepository.behaviorAdd, so swapping two arguments compiles silently; keep the
        // order identical on both sides.
        launchRequest(
            block = {
                val result = behaviorRepository.behaviorAdd(triggerPoint,behaviorModule,behaviorType,behaviorTarget,behaviorTargetType,contentName,contentDetail,referer,behaviorDetail)
                behaviorAddResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Logs in with the given adId; when allowRetry is set, a failed attempt is retried once.
     */
    fun loginByIdentity(adId: String = "0", allowRetry: Boolean = false) {
        launchRequest(
            block = {
                val maxAttempts = if (allowRetry) 2 else 1
                var lastError: Exception? = null
                repeat(maxAttempts) { attempt ->
                    try {
                        val result = userRepository.login(adId)
                        loginResult.value = result
                        // Leaves the whole block lambda on the first success, not just this repeat
                        // iteration, so the throw after the loop is reached only when every
                        // attempt failed.
                        return@launchRequest
                    } catch (e: Exception) {
                        // Only Exception subclasses are caught here, so any other Throwable
                        // escapes on the first attempt without a retry.
                        lastError = e
                        if (allowRetry && attempt == 0) {
                            LogUtil.w("SplashViewModel", "login failed, retry once. reason=${e.message}")
                        }
                    }
                }
                throw lastError ?: RuntimeException("login failed")
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * 获取全部解锁配置
     */
    fun unlockConfigGetAll() {
        launchRequest(
            block = {
                val result = systemRepository.unlockConfigGetAll()
                unlockConfigGetAllResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * 清除 TOKEN
     */
    fun clearToken() {
        // Runs synchronously without launchRequest and publishes nothing to LiveData, overwriting
        // the stored "TOKEN" entry with an empty string.
        SpUtil.putString(App.instance.applicationContext, "TOKEN", "")
    }

}
