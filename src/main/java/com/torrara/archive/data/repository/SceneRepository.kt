package com.torrara.archive.data.repository

import com.torrara.archive.common.base.BaseRepository
import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.data.api.IntimacyListRequest
import com.torrara.archive.data.api.SceneApiService
import com.torrara.archive.data.api.SceneListRequest
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.scene.SceneListData

import retrofit2.Response

class SceneRepository : BaseRepository() {

    /**
     * The service is created on first use and then reused for every call on this repository.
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
        val body = SceneListRequest(current, size, sceneType, gender)
        // This logs the request under the OkHttp tag at warn level. The output relies on the
        // request's toString.
        LogUtil.w(
            "okhttp.OkHttpClient",
            "plainBody:${body}"
        )
        val response: Response<BaseResponse<SceneListData>> =
            handleResult(requestIO { apiService.aiSceneList(body) })
        // The result is nullable, so callers must handle a null list.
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
        // Both filters are nullable and passed as given. Null is sent as-is, not replaced with a
        // default.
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
}
