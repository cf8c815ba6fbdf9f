/*
 * Declares the Retrofit POST calls for a role's moments, its private album photos and the user's
 * identity towards that role. Each path is resolved against RetrofitConfig's base address, and
 * each answer comes as a Response holding a BaseResponse envelope.
 */
package com.torrara.archive.data.api

import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.model.remote.chat.IdentitySaveData
import com.torrara.archive.data.model.remote.role.AlbumListData
import com.torrara.archive.data.model.remote.role.MomentsData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * A role's moments, private album and the user's identity towards it.
 */
interface RoleApiService {

    /**
     * Reads only whether the moments are unlocked, through MomentsData.unlocked.
     */
    @POST("content/moments/get")
    suspend fun momentsGet(@Body request: AiIdRequest): Response<BaseResponse<MomentsData>>

    /**
     * Answers a Boolean, not new MomentsData, so the updated state comes from momentsGet.
     */
    @POST("content/moments/unlock")
    suspend fun momentsUnlock(@Body request: AiAdUnlockRequest): Response<BaseResponse<Boolean>>

    /**
     * Each photo carries its own unlocked flag, so locked and unlocked photos arrive in one list.
     */
    @POST("content/privateAlbum/list")
    suspend fun privateAlbumList(@Body request: AiIdRequest): Response<BaseResponse<List<AlbumListData>>>

    @POST("content/privateAlbum/unlock")
    suspend fun privateAlbumUnlock(@Body request: AlbumUnlockRequest): Response<BaseResponse<Boolean>>

    /**
     * Answers the saved identity with both unlocked flags.
     */
    @POST("content/identity/get")
    suspend fun identityGet(@Body request: AiIdRequest): Response<BaseResponse<IdentitySaveData>>

    /**
     * All four fields of IdentitySaveRequest are non-null Strings, so a caller fills each one,
     * e.g. from identityGet's answer.
     */
    @POST("content/identity/save")
    suspend fun identitySave(@Body request: IdentitySaveRequest): Response<BaseResponse<Boolean>>

    /** Answers the identity with bgPersonaUnlocked set. */
    @POST("content/identity/unlockBgPersona")
    suspend fun identityUnlockBgPersona(@Body request: AiAdUnlockRequest): Response<BaseResponse<IdentitySaveData>>

    /** Answers the identity with roleRelationUnlocked set. */
    @POST("content/identity/unlockRoleRelation")
    suspend fun identityUnlockRoleRelation(@Body request: AiAdUnlockRequest): Response<BaseResponse<IdentitySaveData>>
}
