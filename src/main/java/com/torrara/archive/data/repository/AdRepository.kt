/*
 * Sends role-card click and ad exposure statistics through BehaviorApiService. Each suspend call
 * builds its request body, runs the call through requestIO and handleResult, and hands the HTTP
 * code, message and envelope to checkResponse for the nullable Boolean result.
 */
package com.torrara.archive.data.repository

import com.torrara.archive.common.base.BaseRepository
import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.api.BehaviorApiService
import com.torrara.archive.data.api.ClickStatRequest
import com.torrara.archive.data.api.ExposureDetailRequest
import com.torrara.archive.data.api.config.RetrofitConfig
import retrofit2.Response

/**
 * Role-card click and ad exposure statistics.
 */
class AdRepository : BaseRepository() {

    /**
     * The service is created on first use from RetrofitConfig.baseUrl as it is at that moment.
     * Because the instance is cached, a later baseUrl change does not reach it.
     */
    private val apiService by lazy { RetrofitConfig.createService(BehaviorApiService::class.java) }

    suspend fun contentAiAdClickStatAdd(aiId: String, scene: String): Boolean? {
        val body = ClickStatRequest(aiId, scene)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.contentAiAdClickStatAdd(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun contentAiAdExposureDetailAdd(adTrigger: String, adGroupId: String, ecpm: String): Boolean? {
        val body = ExposureDetailRequest(adTrigger, adGroupId, ecpm)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.contentAiAdExposureDetailAdd(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }
}
