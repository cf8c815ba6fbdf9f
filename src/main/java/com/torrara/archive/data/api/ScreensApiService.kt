package com.torrara.archive.data.api

import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.model.remote.user.MyRoleListData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Endpoints only the new screens use.
 */
interface ScreensApiService {

    /** Creates an own role; it then appears in user/myRoleList. */
    @POST("content/customRole/create")
    suspend fun customRoleCreate(@Body request: CustomRoleCreateRequest): Response<BaseResponse<MyRoleListData>>
}
