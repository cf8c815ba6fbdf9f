package com.torrara.archive.data.api

import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.scene.SceneListData
import com.torrara.archive.data.model.remote.square.MultiSceneCreateData
import com.torrara.archive.data.model.remote.square.StoryDetailData
import com.torrara.archive.data.model.remote.square.StoryEnterData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Square scenes and stories, and the roles the user has intimacy with.
 */
interface SceneApiService {

    @POST("content/aiScene/list")
    suspend fun aiSceneList(@Body request: SceneListRequest): Response<BaseResponse<SceneListData>>

    @POST("content/aiIntimacy/list")
    suspend fun intimacyList(@Body request: IntimacyListRequest): Response<BaseResponse<List<AIDetailsData>>>

    /** Creates a scene with the roles and opens its room. */
    @POST("content/multiScene/create")
    suspend fun multiSceneCreate(@Body request: MultiSceneCreateRequest): Response<BaseResponse<MultiSceneCreateData>>

    /** Records the reward ads that let the user create a scene. */
    @POST("content/multiScene/unlockEnter")
    suspend fun multiSceneUnlockEnter(@Body request: AdGroupRequest): Response<BaseResponse<Boolean>>

    @POST("content/story/detail")
    suspend fun storyDetail(@Body request: StoryIdRequest): Response<BaseResponse<StoryDetailData>>

    @POST("content/story/selectRoles")
    suspend fun storySelectRoles(@Body request: StorySelectRolesRequest): Response<BaseResponse<Boolean>>

    /** Opens the story's room with the roles picked last. */
    @POST("content/story/enter")
    suspend fun storyEnter(@Body request: StoryIdRequest): Response<BaseResponse<StoryEnterData>>
}
