/*
 * Fetches app-wide configuration from SystemApiService. Three of its four calls copy the unwrapped
 * result into AppDataManager before returning it. Each call runs through requestIO, handleResult
 * and then checkResponse. A value is stored only when it is non-null; otherwise no AppDataManager
 * setter is called.
 */
package com.torrara.archive.data.repository

import com.torrara.archive.common.base.BaseRepository
import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.api.SystemApiService
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.data.model.remote.chat.IntimacyConfigData
import com.torrara.archive.data.model.remote.system.AllConfigData
import com.torrara.archive.data.model.remote.system.UnlockConfigGetAllData
import retrofit2.Response

/**
 * App-wide settings; each one is stored in AppDataManager as it arrives.
 */
class SystemRepository : BaseRepository() {

    private val apiService by lazy { RetrofitConfig.createService(SystemApiService::class.java) }

    /**
     * Unlike the other calls here, this String result is only returned, not stored.
     */
    suspend fun openApp(): String? {
        val response: Response<BaseResponse<String>> =
            handleResult(requestIO { apiService.openApp() })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun loadAllConfiguration(): AllConfigData? {
        val response: Response<BaseResponse<AllConfigData>> =
            handleResult(requestIO { apiService.loadAllConfiguration() })
        val result = checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
        // sys and advertisement are stored separately, each only when non-null, so a reply missing
        // one part still stores the other.
        result?.sys?.let { AppDataManager.setSystemInfoData(it) }
        result?.advertisement?.let { AppDataManager.setAdData(it) }
        return result
    }

    suspend fun getAiIntimacy(): IntimacyConfigData? {
        val response: Response<BaseResponse<IntimacyConfigData>> =
            handleResult(requestIO { apiService.getAiIntimacy() })
        val result = checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
        // Stored only when non-null, before the caller sees the result.
        result?.let { AppDataManager.setIntimacyConfigData(it) }
        return result
    }

    suspend fun unlockConfigGetAll(): List<UnlockConfigGetAllData>? {
        val response: Response<BaseResponse<List<UnlockConfigGetAllData>>> =
            handleResult(requestIO { apiService.unlockConfigGetAll() })
        val result = checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
        // The whole list is stored, even an empty one; only null skips the store.
        result?.let { AppDataManager.setUnlockConfigData(it) }
        return result
    }
}
