package com.torrara.archive.data.api

import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.model.remote.role.GuideHobbyTagsData
import com.torrara.archive.data.model.remote.system.LoginValidAndUmidData
import com.torrara.archive.data.model.remote.user.LoginData
import com.torrara.archive.data.model.remote.user.MyRoleListData
import com.torrara.archive.data.model.remote.user.UserInfoData
import com.torrara.archive.data.model.remote.user.UserInfoDetailData
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The user's account. Calls without a body act on the user of the "token" header.
 */
interface UserApiService {

    /** Issues a new token. */
    @POST("user/login")
    suspend fun login(@Body request: LoginRequest): Response<BaseResponse<LoginData>>

    /** Checks the token of the header. */
    @POST("user/loginValid")
    suspend fun loginValid(): Response<BaseResponse<LoginValidAndUmidData>>

    @POST("user/findUserInfo")
    suspend fun findUserInfo(): Response<BaseResponse<UserInfoData>>

    @POST("user/userInfoDetail")
    suspend fun userInfoDetail(): Response<BaseResponse<UserInfoDetailData>>

    @POST("user/userInfoUpdate")
    suspend fun userInfoUpdate(@Body request: UserInfoUpdateRequest): Response<BaseResponse<Boolean>>

    @POST("user/updateGender")
    suspend fun updateGender(@Body request: GenderRequest): Response<BaseResponse<Boolean>>

    /** Answers the new avatar address. */
    @POST("user/updateAvatar")
    suspend fun updateAvatar(@Body request: UpdateAvatarRequest): Response<BaseResponse<String>>

    /** Multipart form with one part "file"; answers the stored file's address. */
    @Multipart
    @POST("file/upload")
    suspend fun uploadImage(@Part file: MultipartBody.Part): Response<BaseResponse<String>>

    /** The roles the user has chatted with or created. */
    @POST("user/myRoleList")
    suspend fun myRoleList(): Response<BaseResponse<List<MyRoleListData>>>

    @POST("user/cacheUserChannelContext")
    suspend fun cacheUserChannelContext(@Body request: CacheUserChannelContextRequest): Response<BaseResponse<Boolean>>

    @POST("user/guideHobbyTags")
    suspend fun guideHobbyTags(): Response<BaseResponse<List<GuideHobbyTagsData>>>

    @POST("user/guideSubmit")
    suspend fun guideSubmit(@Body request: GuideSubmitRequest): Response<BaseResponse<Boolean>>

    @POST("user/feedback/submit")
    suspend fun submitUserFeedback(@Body request: UserFeedbackRequest): Response<BaseResponse<Boolean>>
}
