/*
 * Keeps four server-provided data sets (system info, ad data, intimacy config and the unlock
 * config list) in memory, mirrors each to a SpUtil preference entry, and answers ad-display
 * questions from them. Each getter loads lazily: while its field is null it reads the cached copy,
 * so data stored by a setter is still available after a restart. Setters write the field first and
 * then persist it, and cache failures are only logged, never thrown. The ad-decision methods read
 * the private fields directly rather than through the getters, so they see only data that was
 * already set or loaded, and isShowFrontAd also keeps a time-window counter in preferences.
 */
package com.torrara.archive.config

import com.google.gson.reflect.TypeToken
import com.torrara.archive.App
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.data.model.remote.ad.AdData
import com.torrara.archive.data.model.remote.chat.IntimacyConfigData
import com.torrara.archive.data.model.remote.system.PageInterstitialPages
import com.torrara.archive.data.model.remote.system.SystemInfoData
import com.torrara.archive.data.model.remote.system.UnlockConfigGetAllData

/**
 * 应用数据管理器
 * 负责管理 SystemInfoData、AdData、IntimacyConfig 和解锁配置，并处理缓存逻辑。
 */
object AppDataManager {

    private const val TAG = "AppDataManager"
    /**
     * Each data set has its own preference key, so saving one never overwrites another; changing a
     * key value orphans whatever was cached under the old one.
     */
    private const val KEY_AD_DATA_CACHE = "key_ad_data_cache"
    private const val KEY_SYSTEM_INFO_DATA_CACHE = "key_system_info_data_cache"
    private const val KEY_UNLOCK_CONFIG_CACHE = "key_unlock_config_data_cache"
    private const val KEY_INTIMACY_CONFIG_CACHE = "key_intimacy_config_data_cache"

    /**
     * Null means "not yet known" rather than "empty", which is why every getter retries the cache
     * whenever its field is null.
     */
    private var _intimacyConfigData: IntimacyConfigData? = null
    private var _adData: AdData? = null
    private var _systemInfoData: SystemInfoData? = null
    private var _unlockConfigGetAllDatas: List<UnlockConfigGetAllData>? = null

    /**
     * 获取系统信息，如果内存中没有则尝试从缓存加载
     */
    fun getSystemInfoData(): SystemInfoData? {
        // A null cache result is not remembered, so while nothing is cached every call repeats the
        // preference read.
        if (_systemInfoData == null) {
            _systemInfoData = loadSystemInfoDataFromCache()
        }
        return _systemInfoData
    }

    /**
     * 获取广告数据，如果内存中没有则尝试从缓存加载
     */
    fun getAdData(): AdData? {
        if (_adData == null) {
            _adData = loadAdDataFromCache()
        }
        return _adData
    }

    /**
     * 获取亲密度配置数据，如果内存中没有则尝试从缓存加载
     */
    fun getIntimacyConfigData(): IntimacyConfigData? {
        if (_intimacyConfigData == null) {
            _intimacyConfigData = loadIntimacyConfigFromCache()
        }
        return _intimacyConfigData
    }

    /**
     * 获取解锁配置数据，如果内存中没有则尝试从缓存加载
     */
    fun getUnlockConfigGetAllData(): List<UnlockConfigGetAllData>? {
        if (_unlockConfigGetAllDatas == null) {
            _unlockConfigGetAllDatas = loadUnlockConfigDataFromCache()
        }
        return _unlockConfigGetAllDatas
    }

    /**
     * 设置广告数据
     */
    fun setAdData(data: AdData) {
        // Memory is updated before the save, so if saving fails the in-memory value is newer than
        // the cached one until the next successful save.
        _adData = data
        saveAdDataToCache(data)
    }

    /**
     * 设置系统信息数据
     */
    fun setSystemInfoData(data: SystemInfoData) {
        _systemInfoData = data
        saveSystemInfoDataToCache(data)
    }

    /**
     * 设置亲密度配置数据
     */
    fun setIntimacyConfigData(data: IntimacyConfigData) {
        _intimacyConfigData = data
        saveIntimacyConfigDataToCache(data)
    }

    /**
     * 设置解锁配置数据
     */
    fun setUnlockConfigData(data: List<UnlockConfigGetAllData>) {
        _unlockConfigGetAllDatas = data
        saveUnlockConfigDataToCache(data)
    }

    /**
     * 根据代码获取指定的解锁配置
     */
    fun getUnlockConfigByCode(code: String): UnlockConfigGetAllData? {
        // Goes through the getter so a cold start can still answer from the cache; if several
        // entries share a code, the first one in list order wins.
        return getUnlockConfigGetAllData()?.firstOrNull { it.code == code }
    }

    private fun saveAdDataToCache(data: AdData) {
        try {
            // Exceptions are caught and logged, so callers of the setters never see a persistence
            // failure.
            SpUtil.putObject(App.instance.applicationContext, KEY_AD_DATA_CACHE, data)
            LogUtil.d(TAG, "AdData saved to cache")
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to save AdData to cache: ${e.message}")
        }
    }

    private fun loadAdDataFromCache(): AdData? {
        return try {
            // Any failure while reading or converting the stored value ends in the catch block and
            // yields null, so the getter treats a corrupt entry like a missing one.
            val data = SpUtil.getObject<AdData?>(
                App.instance.applicationContext,
                KEY_AD_DATA_CACHE,
                AdData::class.java
            )
            LogUtil.d(TAG, "AdData loaded from cache: ${data != null}")
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to load AdData from cache: ${e.message}")
            null
        }
    }

    private fun saveSystemInfoDataToCache(data: SystemInfoData) {
        try {
            SpUtil.putObject(App.instance.applicationContext, KEY_SYSTEM_INFO_DATA_CACHE, data)
            LogUtil.d(TAG, "SystemInfoData saved to cache")
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to save SystemInfoData to cache: ${e.message}")
        }
    }

    private fun loadSystemInfoDataFromCache(): SystemInfoData? {
        return try {
            val data = SpUtil.getObject<SystemInfoData?>(
                App.instance.applicationContext,
                KEY_SYSTEM_INFO_DATA_CACHE,
                SystemInfoData::class.java
            )
            LogUtil.d(TAG, "SystemInfoData loaded from cache: ${data != null}")
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to load SystemInfoData from cache: ${e.message}")
            null
        }
    }

    private fun saveIntimacyConfigDataToCache(data: IntimacyConfigData) {
        try {
            SpUtil.putObject(App.instance.applicationContext, KEY_INTIMACY_CONFIG_CACHE, data)
            LogUtil.d(TAG, "intimacyConfig saved to cache")
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to save intimacyConfig to cache: ${e.message}")
        }
    }

    private fun loadIntimacyConfigFromCache(): IntimacyConfigData? {
        return try {
            val data = SpUtil.getObject<IntimacyConfigData?>(
                App.instance.applicationContext,
                KEY_INTIMACY_CONFIG_CACHE,
                IntimacyConfigData::class.java
            )
            LogUtil.d(TAG, "intimacyConfig loaded from cache: ${data != null}")
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to load intimacyConfig from cache: ${e.message}")
            null
        }
    }

    private fun saveUnlockConfigDataToCache(data: List<UnlockConfigGetAllData>) {
        try {
            SpUtil.putObject(App.instance.applicationContext, KEY_UNLOCK_CONFIG_CACHE, data)
            LogUtil.d(TAG, "UnlockConfig saved to cache")
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to save UnlockConfig to cache: ${e.message}")
        }
    }

    private fun loadUnlockConfigDataFromCache(): List<UnlockConfigGetAllData>? {
        return try {
            // A TypeToken is needed because a plain class literal cannot carry the List element
            // type, and without it the stored JSON could not be rebuilt as UnlockConfigGetAllData
            // items.
            val type = object : TypeToken<List<UnlockConfigGetAllData>>() {}.type
            // The result is cast with as?, so a stored value that is not a list becomes null
            // instead of throwing.
            val data = SpUtil.getObject<Any?>(
                App.instance.applicationContext,
                KEY_UNLOCK_CONFIG_CACHE,
                type
            ) as? MutableList<UnlockConfigGetAllData>
            LogUtil.d(TAG, "UnlockConfig loaded from cache: ${data != null}")
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to load UnlockConfig from cache: ${e.message}")
            null
        }
    }

    /**
     * Only the in-memory ad data is dropped and its cache entry stays, so the next getAdData call
     * reloads the cached copy, and shouldShowCombineIntersAd returns false until that happens.
     */
    fun clear() {
        _adData = null
    }

    /**
     * 是否显示合屏插屏广告
     */
    fun shouldShowCombineIntersAd(): Boolean = _adData?.combineInterstitial == "1"


    /**
     * 是否显示页面插屏广告
     */
    fun shouldShowIntersAd(position: String, isVip: Boolean): Boolean {
        // An empty position, or system info that has not been set or loaded into memory yet, gives
        // false.
        if (position.isEmpty()) return false
        val systemInfoData = _systemInfoData ?: return false

        // 根据 VIP 状态选择合适的广告配置
        val list: List<PageInterstitialPages> = if (isVip) {
            systemInfoData.userAdConfigMember?.pageInterstitialPages ?: emptyList()
        } else {
            systemInfoData.userAdConfigNormal?.pageInterstitialPages ?: emptyList()
        }
        LogUtil.d("shouldShowInterstAd", "list: $list")
        LogUtil.d("shouldShowInterstAd", "position: $position")
        // 检查页面配置中是否存在该 position
        return list.isNotEmpty() && list.any { it.pageCode == position }
    }

    /**
     * Works like shouldShowIntersAd but matches against interstitialPositionConfig, and an entry
     * counts only if its code equals position and its enabled value is the string "1".
     */
    fun shouldShowSpecialIntersAd(position: String, isVip: Boolean): Boolean {
        if (position.isEmpty()) return false
        val systemInfoData = _systemInfoData ?: return false

        val list = if (isVip) {
            systemInfoData.userAdConfigMember?.interstitialPositionConfig ?: emptyList()
        } else {
            systemInfoData.userAdConfigNormal?.interstitialPositionConfig ?: emptyList()
        }
        LogUtil.d("shouldShowSpecialIntersAd", "list: $list")
        LogUtil.d("shouldShowSpecialIntersAd", "position: $position")
        return list.isNotEmpty() && list.any { it.code == position && it.enabled == "1"}
    }


    /**
     * 检查是否显示全局插屏广告
     */
    fun isShowGlobalInters(isVip: Boolean): Boolean {
        // The comparison with false means a missing system info, a missing config or a null flag
        // all give false; only an explicit false gives true.
        return if (isVip) {
            // 会员用户状态：pageInterstitialAdEnabled == false
            _systemInfoData?.userAdConfigMember?.pageInterstitialAdEnabled == false
        } else {
            // 普通用户状态：pageInterstitialAdEnabled == false
            _systemInfoData?.userAdConfigNormal?.pageInterstitialAdEnabled == false
        }
    }

    /**
     * 检查是否显示 Banner 广告。
     * 只有当条件满足：根据 VIP 状态选择对应配置，且其中的 bannerAdEnabled == false 时才显示。
     *
     * @param isVip 当前用户是否为 VIP
     * @return 广告是否允许显示 Banner 广告
     */
    fun isShowBanner(isVip: Boolean): Boolean {
        // Follows the same rule as isShowGlobalInters: the result is true only when the selected
        // config exists and bannerAdEnabled is exactly false.
        return if (isVip) {
            // 会员用户状态：bannerAdEnabled == false
            _systemInfoData?.userAdConfigMember?.bannerAdEnabled == false
        } else {
            // 普通用户状态：bannerAdEnabled == false
            _systemInfoData?.userAdConfigNormal?.bannerAdEnabled == false
        }
    }

    /**
     * 检查是否显示 Native (原生) 广告。
     * 只有当条件满足：根据 VIP 状态选择对应配置，且其中的 feedAdEnabled == false 时才显示。
     *
     * @param isVip 当前用户是否为 VIP
     * @return 广告是否允许显示 Native 广告
     */
    fun isShowNative(isVip: Boolean): Boolean {
        // The result is true only when feedAdEnabled is exactly false; any null along the chain
        // gives false.
        return if (isVip) {
            // 会员用户状态：feedAdEnabled == false
            _systemInfoData?.userAdConfigMember?.feedAdEnabled == false
        } else {
            // 普通用户状态：feedAdEnabled == false
            _systemInfoData?.userAdConfigNormal?.feedAdEnabled == false
        }
    }

    /**
     * 检查是否显示 Reward (激励视频) 广告。
     *
     * @param isVip 当前用户是否为 VIP
     * @return 广告是否允许显示 Reward 广告
     */
    fun isShowReward(isVip: Boolean): Boolean {
        // The result is true only when rewardAdEnabled is exactly false; any null along the chain
        // gives false.
        return if (isVip) {
            // 会员用户状态：rewardAdEnabled == false
            _systemInfoData?.userAdConfigMember?.rewardAdEnabled == false
        } else {
            // 普通用户状态：rewardAdEnabled == false
            _systemInfoData?.userAdConfigNormal?.rewardAdEnabled == false
        }
    }

    /**
     * 是否显示前台广告
     */
    fun isShowFrontAd(isVip: Boolean): Boolean {
        // With no config for the user type the method returns false before touching any stored
        // counters.
        val config = if (isVip) {
            // 会员用户使用 userAdConfigMember
            _systemInfoData?.userAdConfigMember
        } else {
            // 普通用户使用 userAdConfigNormal
            _systemInfoData?.userAdConfigNormal
        } ?: return false

        // A missing value becomes 0, which the check below turns into false, so both fields must
        // be positive for the ad to be allowed.
        val cycleDays = config.cycleDays ?: 0       // 周期（天）
        val maxTimes = config.cycleRounds ?: 0      // 最大弹窗次数

        // 确保参数有效才进行计算
        if (cycleDays <= 0 || maxTimes <= 0) {
            return false
        }

        val context = App.instance.applicationContext

        // 从 SpUtil 获取两个关键数据
        val cycleStartTime = SpUtil.getLong(context, "KEY_USER_OPEN_TIME", 0)
        // This method reads the view count and resets it, but never increments it.
        val lookCount = SpUtil.getInt(context, "KEY_USER_LOOK_COUNT", 0)

        // The multiplier is a Long, so cycleDays is widened before multiplying and a large day
        // count cannot overflow Int. Example: cycleDays 3 gives 3 × 86,400,000 = 259,200,000 ms
        // after the stored start.
        val now = System.currentTimeMillis()
        // 计算周期结束时间
        val cycleEndTime = cycleStartTime + cycleDays * (24 * 60 * 60 * 1000L)

        // With no stored start time it defaults to 0, so the end time lies far in the past and the
        // first call always opens a new cycle and returns true.
        if (now >= cycleEndTime) {
            // 周期已结束，重置周期时间并开始新周期，允许弹出广告
            SpUtil.putLong(context, "KEY_USER_OPEN_TIME", now)
            // Starting a new cycle stores now as the start and zeroes the count before returning
            // true. Within a cycle, for example with cycleRounds 2, counts 0 and 1 give true and 2
            // gives false.
            SpUtil.putInt(context, "KEY_USER_LOOK_COUNT", 0)
            return true
        } else {
            // 仍在当前周期内，检查次数是否达到上限
            return lookCount < maxTimes
        }
    }

    /**
     * 全局插屏广告是否开启
     */
    fun globalIntersEnable():Boolean{
        // Only the normal-user config is consulted, whatever the user's VIP state, and a null flag
        // or missing data counts as disabled.
        return _systemInfoData?.userAdConfigNormal?.globalInterstitialAdEnabled==true
    }

    /**
     *页面插屏广告是否开启
     */
    fun pageIntersEnable():Boolean{
        // Like globalIntersEnable, this reads only userAdConfigNormal, and only an explicit true
        // enables the feature.
        return _systemInfoData?.userAdConfigNormal?.pageInterstitialAdEnabled==true
    }

}
