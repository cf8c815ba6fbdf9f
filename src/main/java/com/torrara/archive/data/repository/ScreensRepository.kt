/*
 * Creates a custom role on the server through ScreensApiService. The name, gender and description
 * go into one CustomRoleCreateRequest, and the call runs through requestIO and handleResult. The
 * MyRoleListData from checkResponse, or null, is returned.
 */
package com.torrara.archive.data.repository

import com.torrara.archive.common.base.BaseRepository
import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.api.CustomRoleCreateRequest
import com.torrara.archive.data.api.ScreensApiService
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.data.model.remote.user.MyRoleListData
import retrofit2.Response

class ScreensRepository : BaseRepository() {

    private val apiService by lazy { RetrofitConfig.createService(ScreensApiService::class.java) }

    /**
     * Returns the created role in the same type as the entries of UserRepository.getMyRoleList.
     */
    suspend fun customRoleCreate(name: String, gender: Int, description: String): MyRoleListData? {
        val body = CustomRoleCreateRequest(name, gender, description)
        val response: Response<BaseResponse<MyRoleListData>> =
            handleResult(requestIO { apiService.customRoleCreate(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }
}
