/*
 * Serves the home screens: featured and paged role lists, ad unlock checks and records, custom
 * role permission and unlock, intimacy boost and ranking. Each method wraps its arguments in the
 * request type that its HomeApiService call takes, passes the call through requestIO and
 * handleResult, and returns what checkResponse makes of the code, message and body. No state is
 * kept beyond the lazily built service, so the calls do not depend on one another's order.
 */
package com.torrara.archive.data.repository

import com.torrara.archive.common.base.BaseRepository
import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.api.AdGroupRequest
import com.torrara.archive.data.api.AiAdConfigPageRequest
import com.torrara.archive.data.api.AiAdUnlockRequest
import com.torrara.archive.data.api.AiIdRequest
import com.torrara.archive.data.api.CelebrityHallRequest
import com.torrara.archive.data.api.GenderRequest
import com.torrara.archive.data.api.HomeApiService
import com.torrara.archive.data.api.RankingRequest
import com.torrara.archive.data.api.UnlockDetailAddRequest
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.data.model.remote.PageData
import com.torrara.archive.data.model.remote.chat.IntimacyAddData
import com.torrara.archive.data.model.remote.ranking.RankingResultData
import com.torrara.archive.data.model.remote.square.CustomCreatePermissionData
import com.torrara.archive.data.model.remote.user.RecordsData
import com.torrara.archive.data.model.remote.user.RoleListData
import retrofit2.Response

/**
 * Role lists, role unlocks, own roles and the intimacy ranking.
 */
class HomeRepository : BaseRepository() {

    private val apiService by lazy { RetrofitConfig.createService(HomeApiService::class.java) }

    /**
     * Only the gender filter is sent, and the reply is a plain list without paging.
     */
    suspend fun recommendFeatured(gender: Int): List<RoleListData>? {
        val body = GenderRequest(gender)
        val response: Response<BaseResponse<List<RoleListData>>> =
            handleResult(requestIO { apiService.recommendFeatured(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Reuses CelebrityHallRequest with an empty string as its fourth field, so only current, size
     * and gender carry values. For example, current 1 and size 20 asks for page 1 with 20 roles
     * per page.
     */
    suspend fun recommendAll(current: Int, size: Int, gender: Int): PageData<RoleListData>? {
        val body = CelebrityHallRequest(current, size, gender, "")
        val response: Response<BaseResponse<PageData<RoleListData>>> =
            handleResult(requestIO { apiService.recommendAll(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Takes the same paging arguments as recommendAll plus a type string, which is passed through
     * unchanged. The records come back as RecordsData, not RoleListData.
     */
    suspend fun contentAiAdConfigPage(current: Int, size: Int, gender: Int, type: String): PageData<RecordsData>? {
        val body = AiAdConfigPageRequest(current, size, gender, type)
        val response: Response<BaseResponse<PageData<RecordsData>>> =
            handleResult(requestIO { apiService.contentAiAdConfigPage(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Asks only whether the role is already unlocked. A null result is not the same as false: it
     * is what checkResponse gives when it yields nothing.
     */
    suspend fun contentAiAdUnlockDetailIsUnlocked(aiId: String): Boolean? {
        val body = AiIdRequest(aiId)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.contentAiAdUnlockDetailIsUnlocked(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * All four strings go into UnlockDetailAddRequest in this order. Swapping unlockType and
     * cmdScene at a call site would still compile.
     */
    suspend fun contentAiAdUnlockDetailAdd(aiId: String, unlockType: String, adGroupId: String, cmdScene: String): Boolean? {
        val body = UnlockDetailAddRequest(aiId, unlockType, adGroupId, cmdScene)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.contentAiAdUnlockDetailAdd(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun customCreatePermission(): CustomCreatePermissionData? {
        val response: Response<BaseResponse<CustomCreatePermissionData>> =
            handleResult(requestIO { apiService.customCreatePermission() })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Sends only the ad group id; no role id is part of this request.
     */
    suspend fun customRoleUnlock(adGroupId: String): Boolean? {
        val body = AdGroupRequest(adGroupId)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.customRoleUnlock(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * The reply is the IntimacyAddData of the boost, not a Boolean, so the caller gets the added
     * values back.
     */
    suspend fun intimacyBoostByAd(aiId: String, adGroupId: String): IntimacyAddData? {
        val body = AiAdUnlockRequest(aiId, adGroupId)
        val response: Response<BaseResponse<IntimacyAddData>> =
            handleResult(requestIO { apiService.intimacyBoostByAd(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Sends the role id together with the gender, so each ranking is asked for one role within one
     * gender.
     */
    suspend fun ranking(aiId: String, gender: Int): RankingResultData? {
        val body = RankingRequest(aiId, gender)
        val response: Response<BaseResponse<RankingResultData>> =
            handleResult(requestIO { apiService.ranking(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }
}
