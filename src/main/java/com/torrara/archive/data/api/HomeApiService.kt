package com.torrara.archive.data.api

import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.model.remote.PageData
import com.torrara.archive.data.model.remote.chat.IntimacyAddData
import com.torrara.archive.data.model.remote.ranking.RankingResultData
import com.torrara.archive.data.model.remote.square.CustomCreatePermissionData
import com.torrara.archive.data.model.remote.user.RecordsData
import com.torrara.archive.data.model.remote.user.RoleListData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Role lists, role unlocks, own roles and the intimacy ranking.
 */
interface HomeApiService {

    /** The featured roles of a gender. */
    @POST("content/recommend/featured")
    suspend fun recommendFeatured(@Body request: GenderRequest): Response<BaseResponse<List<RoleListData>>>

    /** A page (current from 1) of all roles of a gender; aiName filters by name when not empty. */
    @POST("content/recommend/all")
    suspend fun recommendAll(@Body request: CelebrityHallRequest): Response<BaseResponse<PageData<RoleListData>>>

    @POST("content/aiAdConfig/page")
    suspend fun contentAiAdConfigPage(@Body request: AiAdConfigPageRequest): Response<BaseResponse<PageData<RecordsData>>>

    /** Whether the user has unlocked the role for chat. */
    @POST("content/aiAdUnlockDetail/isUnlocked")
    suspend fun contentAiAdUnlockDetailIsUnlocked(@Body request: AiIdRequest): Response<BaseResponse<Boolean>>

    @POST("content/aiAdUnlockDetail/add")
    suspend fun contentAiAdUnlockDetailAdd(@Body request: UnlockDetailAddRequest): Response<BaseResponse<Boolean>>

    @POST("content/customRole/createPermission")
    suspend fun customCreatePermission(): Response<BaseResponse<CustomCreatePermissionData>>

    @POST("content/customRole/unlock")
    suspend fun customRoleUnlock(@Body request: AdGroupRequest): Response<BaseResponse<Boolean>>

    @POST("content/aiIntimacy/boostByAd")
    suspend fun intimacyBoostByAd(@Body request: AiAdUnlockRequest): Response<BaseResponse<IntimacyAddData>>

    @POST("content/aiRanking/ranking")
    suspend fun ranking(@Body request: RankingRequest): Response<BaseResponse<RankingResultData>>
}
