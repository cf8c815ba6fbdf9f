/*
 * Retrofit POST endpoints for the harem feature. Each answer is a Response wrapping a
 * BaseResponse, the shape that BaseRepository.handleResult and checkResponse accept.
 */
package com.torrara.archive.data.api

import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.model.remote.harem.HaremCheckJoinData
import com.torrara.archive.data.model.remote.harem.HaremOverviewData
import com.torrara.archive.data.model.remote.harem.HaremSleepListData
import com.torrara.archive.data.model.remote.harem.HaremSleepUnlockData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The user's harem: palace slots and bedtime texts.
 */
interface HaremApiService {

    @POST("content/harem/overview")
    suspend fun haremOverview(): Response<BaseResponse<HaremOverviewData>>

    /** Adds a page of empty slots; answers the new overview. */
    @POST("content/harem/expand")
    suspend fun haremExpand(@Body request: AdGroupRequest): Response<BaseResponse<HaremOverviewData>>

    @POST("content/harem/checkJoin")
    suspend fun haremCheckJoin(@Body request: AiIdRequest): Response<BaseResponse<HaremCheckJoinData>>

    /**
     * The body carries adGroupId, which ties the reward ads watched for this unlock to the join.
     */
    @POST("content/harem/join")
    suspend fun haremJoin(@Body request: AiAdUnlockRequest): Response<BaseResponse<Boolean>>

    @POST("content/harem/sleep/list")
    suspend fun haremSleepList(): Response<BaseResponse<List<HaremSleepListData>>>

    /**
     * Uses the same aiId and adGroupId body as join, so the ad group from the watched ads must be
     * generated before this call.
     */
    @POST("content/harem/sleep/unlock")
    suspend fun haremSleepUnlock(@Body request: AiAdUnlockRequest): Response<BaseResponse<HaremSleepUnlockData>>
}
