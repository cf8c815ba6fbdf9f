/*
 * Wraps the scene and story endpoints of SceneApiService for callers. Each suspend method packs
 * its arguments into a request object, runs the API call through requestIO and handleResult from
 * BaseRepository, and passes the response's HTTP code, message and body to checkResponse, whose
 * value it returns. The methods share only the lazily built service, so they can be called in any
 * order. Only aiSceneList and intimacyList also log their request before sending.
 */
package com.torrara.archive.data.repository

import com.torrara.archive.common.base.BaseRepository
import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.data.api.AdGroupRequest
import com.torrara.archive.data.api.BindingsItem
import com.torrara.archive.data.api.IntimacyListRequest
import com.torrara.archive.data.api.MultiSceneCreateRequest
import com.torrara.archive.data.api.SceneApiService
import com.torrara.archive.data.api.SceneListRequest
import com.torrara.archive.data.api.StoryIdRequest
import com.torrara.archive.data.api.StorySelectRolesRequest
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.scene.SceneListData
import com.torrara.archive.data.model.remote.square.MultiSceneCreateData
import com.torrara.archive.data.model.remote.square.StoryDetailData
import com.torrara.archive.data.model.remote.square.StoryEnterData

import retrofit2.Response

class SceneRepository : BaseRepository() {

    /**
     * Built by RetrofitConfig on first use and reused by every method below; Kotlin's default lazy
     * is synchronized, so concurrent first calls still create a single instance.
     */
    private val apiService by lazy { RetrofitConfig.createService(SceneApiService::class.java) }

    /**
     * 获取我的AI场景列表
     */
    suspend fun aiSceneList(
        current: Int,
        size: Int,
        sceneType: String?,
        gender: Int
    ): SceneListData? {
        // sceneType may be null and goes into the request unchanged, as do the paging values
        // current and size.
        val body = SceneListRequest(current, size, sceneType, gender)
        // Logs the request object before it is sent; multiSceneCreate and the story methods skip
        // this step.
        LogUtil.w(
            "okhttp.OkHttpClient",
            "plainBody:${body}"
        )
        // The apiService call runs inside requestIO and its outcome passes through handleResult,
        // and the response is only read after both return.
        val response: Response<BaseResponse<SceneListData>> =
            handleResult(requestIO { apiService.aiSceneList(body) })
        // The method's result is whatever checkResponse yields from the status code, message and
        // parsed body, and the nullable return type means callers must handle null.
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )

    }

    suspend fun intimacyList(
        celebrity: String?,
        gender: Int?
    ): List<AIDetailsData>? {
        // Both filters are nullable and pass through unchanged; the reply is a plain list of
        // AIDetailsData rather than a paged object.
        val body = IntimacyListRequest(celebrity, gender)
        LogUtil.w(
            "okhttp.OkHttpClient",
            "plainBody:${body}"
        )
        val response: Response<BaseResponse<List<AIDetailsData>>> =
            handleResult(requestIO { apiService.intimacyList(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )

    }

    suspend fun multiSceneCreate(description: String, aiIds: List<String>): MultiSceneCreateData? {
        // The description and the list of AI ids are the whole request.
        val body = MultiSceneCreateRequest(description, aiIds)
        val response: Response<BaseResponse<MultiSceneCreateData>> =
            handleResult(requestIO { apiService.multiSceneCreate(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun multiSceneUnlockEnter(adGroupId: String): Boolean? {
        val body = AdGroupRequest(adGroupId)
        // The reply is a nullable Boolean, so null stays distinct from false for the caller.
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.multiSceneUnlockEnter(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun storyDetail(storyId: String): StoryDetailData? {
        // storyDetail and storyEnter build the same StoryIdRequest from one id but call different
        // endpoints.
        val body = StoryIdRequest(storyId)
        val response: Response<BaseResponse<StoryDetailData>> =
            handleResult(requestIO { apiService.storyDetail(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun storySelectRoles(storyId: String, roleIds: List<String>, bindings: List<BindingsItem>, adGroupId: String): Boolean? {
        // roleIds and bindings are sent as separate lists next to the ad group id; nothing here
        // checks that they match each other.
        val body = StorySelectRolesRequest(storyId, roleIds, bindings, adGroupId)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.storySelectRoles(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun storyEnter(storyId: String): StoryEnterData? {
        val body = StoryIdRequest(storyId)
        val response: Response<BaseResponse<StoryEnterData>> =
            handleResult(requestIO { apiService.storyEnter(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }
}
