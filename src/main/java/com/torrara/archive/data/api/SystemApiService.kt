/*
 * Declares the app-wide POST calls, which send no body and carry at most the token header that
 * RetrofitConfig adds.
 */
package com.torrara.archive.data.api

import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.model.remote.chat.IntimacyConfigData
import com.torrara.archive.data.model.remote.system.AllConfigData
import com.torrara.archive.data.model.remote.system.UnlockConfigGetAllData
import retrofit2.Response
import retrofit2.http.POST

/**
 * App-wide settings. No call has a body.
 */
interface SystemApiService {

    /** Records an app start; answers the record's id. */
    @POST("system/openApp")
    suspend fun openApp(): Response<BaseResponse<String>>

    /**
     * Either part of AllConfigData, sys or advertisement, may be null.
     */
    @POST("system/loadAllConfiguration")
    suspend fun loadAllConfiguration(): Response<BaseResponse<AllConfigData>>

    @POST("system/aiIntimacy")
    suspend fun getAiIntimacy(): Response<BaseResponse<IntimacyConfigData>>

    /**
     * Each entry pairs a feature code with its reward ad count.
     */
    @POST("system/unlockConfig/getAll")
    suspend fun unlockConfigGetAll(): Response<BaseResponse<List<UnlockConfigGetAllData>>>
}
