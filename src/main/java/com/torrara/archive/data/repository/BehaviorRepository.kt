/*
 * Sends one behaviour report for each behaviorAdd call through BehaviorApiService and returns the
 * String that checkResponse takes from the answer.
 */
package com.torrara.archive.data.repository

import com.torrara.archive.common.base.BaseRepository
import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.api.BehaviorAddRequest
import com.torrara.archive.data.api.BehaviorApiService
import com.torrara.archive.data.api.config.RetrofitConfig
import retrofit2.Response

/**
 * Behaviour reports.
 */
class BehaviorRepository : BaseRepository() {

    /**
     * This is its own lazy instance, separate from AdRepository's, and it stays bound to the base
     * address in force at first use.
     */
    private val apiService by lazy { RetrofitConfig.createService(BehaviorApiService::class.java) }

    suspend fun behaviorAdd(
        triggerPoint: String,
        behaviorModule: String,
        behaviorType: String,
        behaviorTarget: String,
        behaviorTargetType: String,
        contentName: String,
        contentDetail: String,
        referer: String,
        behaviorDetail: String
    ): String? {
        // All nine arguments are Strings passed by position, so their order must match
        // BehaviorAddRequest's constructor. Swapping two of them would still compile.
        val body = BehaviorAddRequest(
            triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType,
            contentName, contentDetail, referer, behaviorDetail
        )
        val response: Response<BaseResponse<String>> =
            handleResult(requestIO { apiService.behaviorAdd(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }
}
