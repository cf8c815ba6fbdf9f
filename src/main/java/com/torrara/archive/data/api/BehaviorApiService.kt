/*
 * Declares three Retrofit POST calls, each sending one request object as the body and returning
 * the server's BaseResponse wrapped in a Response.
 */
package com.torrara.archive.data.api

import com.torrara.archive.common.base.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface BehaviorApiService {

    /**
     * A non-2xx status comes back as a Response rather than an exception.
     */
    @POST("behavior/add")
    suspend fun behaviorAdd(
        @Body request: BehaviorAddRequest
    ): Response<BaseResponse<String>>

    @POST("content/aiAdClickStat/add")
    suspend fun contentAiAdClickStatAdd(
        @Body request: ClickStatRequest
    ): Response<BaseResponse<Boolean>>

    @POST("content/aiAdExposureDetail/add")
    suspend fun contentAiAdExposureDetailAdd(
        @Body request: ExposureDetailRequest
    ): Response<BaseResponse<Boolean>>

}
