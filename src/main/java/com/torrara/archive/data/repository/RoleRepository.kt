/*
 * Reads and unlocks what belongs to one role: its moments, its private album and the user's
 * identity settings towards it. Every method takes the role id, builds the matching request body,
 * and runs the RoleApiService call through requestIO, handleResult and checkResponse. Unlocks by
 * ad also take an ad group id. No results are cached, so after an unlock that answers only a
 * Boolean, fresh data has to be fetched with the matching get call.
 */
package com.torrara.archive.data.repository

import com.torrara.archive.common.base.BaseRepository
import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.api.AiAdUnlockRequest
import com.torrara.archive.data.api.AiIdRequest
import com.torrara.archive.data.api.AlbumUnlockRequest
import com.torrara.archive.data.api.IdentitySaveRequest
import com.torrara.archive.data.api.RoleApiService
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.data.model.remote.chat.IdentitySaveData
import com.torrara.archive.data.model.remote.role.AlbumListData
import com.torrara.archive.data.model.remote.role.MomentsData
import retrofit2.Response

/**
 * A role's moments, private album and the user's identity towards it.
 */
class RoleRepository : BaseRepository() {

    private val apiService by lazy { RetrofitConfig.createService(RoleApiService::class.java) }

    /**
     * The same AiIdRequest body shape serves privateAlbumList and identityGet.
     */
    suspend fun momentsGet(aiId: String): MomentsData? {
        val body = AiIdRequest(aiId)
        val response: Response<BaseResponse<MomentsData>> =
            handleResult(requestIO { apiService.momentsGet(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * The reply holds no moments, only a Boolean that may be null.
     */
    suspend fun momentsUnlock(aiId: String, adGroupId: String): Boolean? {
        val body = AiAdUnlockRequest(aiId, adGroupId)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.momentsUnlock(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun privateAlbumList(aiId: String): List<AlbumListData>? {
        val body = AiIdRequest(aiId)
        val response: Response<BaseResponse<List<AlbumListData>>> =
            handleResult(requestIO { apiService.privateAlbumList(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Needs the album id as well as the role id, so each album item is unlocked on its own.
     */
    suspend fun privateAlbumUnlock(aiId: String, albumId: String, adGroupId: String): Boolean? {
        val body = AlbumUnlockRequest(aiId, albumId, adGroupId)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.privateAlbumUnlock(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun identityGet(aiId: String): IdentitySaveData? {
        val body = AiIdRequest(aiId)
        val response: Response<BaseResponse<IdentitySaveData>> =
            handleResult(requestIO { apiService.identityGet(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * All three identity fields are sent in one request, exactly as given. An empty string is sent
     * as an empty string.
     */
    suspend fun identitySave(aiId: String, exclusiveName: String, bgPersona: String, roleRelation: String): Boolean? {
        val body = IdentitySaveRequest(aiId, exclusiveName, bgPersona, roleRelation)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.identitySave(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Answers the whole IdentitySaveData after the unlock, in the same type as identityGet.
     */
    suspend fun identityUnlockBgPersona(aiId: String, adGroupId: String): IdentitySaveData? {
        val body = AiAdUnlockRequest(aiId, adGroupId)
        val response: Response<BaseResponse<IdentitySaveData>> =
            handleResult(requestIO { apiService.identityUnlockBgPersona(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Same shape as identityUnlockBgPersona; only the service call differs.
     */
    suspend fun identityUnlockRoleRelation(aiId: String, adGroupId: String): IdentitySaveData? {
        val body = AiAdUnlockRequest(aiId, adGroupId)
        val response: Response<BaseResponse<IdentitySaveData>> =
            handleResult(requestIO { apiService.identityUnlockRoleRelation(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }
}
