/*
 * Sends the palace requests to HaremApiService and unwraps each reply. Every method builds a
 * request body where one is needed, runs the service call through requestIO and then handleResult,
 * and hands the HTTP code, message and body to checkResponse. The method returns that result as
 * is. Nothing is stored here, so callers own the returned data and must allow for null.
 */
package com.torrara.archive.data.repository

import com.torrara.archive.common.base.BaseRepository
import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.api.AdGroupRequest
import com.torrara.archive.data.api.AiAdUnlockRequest
import com.torrara.archive.data.api.AiIdRequest
import com.torrara.archive.data.api.HaremApiService
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.data.model.remote.harem.HaremCheckJoinData
import com.torrara.archive.data.model.remote.harem.HaremOverviewData
import com.torrara.archive.data.model.remote.harem.HaremSleepListData
import com.torrara.archive.data.model.remote.harem.HaremSleepUnlockData
import retrofit2.Response

/**
 * The user's harem: palace slots and bedtime texts.
 */
class HaremRepository : BaseRepository() {

    /**
     * Created on first use and then shared by every method of this repository.
     */
    private val apiService by lazy { RetrofitConfig.createService(HaremApiService::class.java) }

    suspend fun haremOverview(): HaremOverviewData? {
        val response: Response<BaseResponse<HaremOverviewData>> =
            handleResult(requestIO { apiService.haremOverview() })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Only the ad group id goes in the body. The reply has the same HaremOverviewData type as
     * haremOverview, not a plain flag.
     */
    suspend fun haremExpand(adGroupId: String): HaremOverviewData? {
        val body = AdGroupRequest(adGroupId)
        val response: Response<BaseResponse<HaremOverviewData>> =
            handleResult(requestIO { apiService.haremExpand(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Sends the role id alone, with no ad group id. Compare haremJoin, which needs both.
     */
    suspend fun haremCheckJoin(aiId: String): HaremCheckJoinData? {
        val body = AiIdRequest(aiId)
        val response: Response<BaseResponse<HaremCheckJoinData>> =
            handleResult(requestIO { apiService.haremCheckJoin(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Sends both the role id and the ad group id. The Boolean comes straight from checkResponse
     * and may be null.
     */
    suspend fun haremJoin(aiId: String, adGroupId: String): Boolean? {
        val body = AiAdUnlockRequest(aiId, adGroupId)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.haremJoin(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun haremSleepList(): List<HaremSleepListData>? {
        val response: Response<BaseResponse<List<HaremSleepListData>>> =
            handleResult(requestIO { apiService.haremSleepList() })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Unlike haremJoin, aiId may be null here. It is passed into AiAdUnlockRequest unchanged.
     */
    suspend fun haremSleepUnlock(aiId: String?, adGroupId: String): HaremSleepUnlockData? {
        val body = AiAdUnlockRequest(aiId, adGroupId)
        val response: Response<BaseResponse<HaremSleepUnlockData>> =
            handleResult(requestIO { apiService.haremSleepUnlock(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }
}
