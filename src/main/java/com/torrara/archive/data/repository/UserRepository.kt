/*
 * Handles the user's account against UserApiService: login check and login, profile reads and
 * updates, image upload, own roles, channel context, onboarding and feedback. Every method sends
 * its call through requestIO and handleResult and returns what checkResponse gives. Two methods
 * also keep data: login writes the token and box id through SpUtil, and findUserInfo replaces
 * App.userInfo. The other methods store nothing, so callers own their results.
 */
package com.torrara.archive.data.repository

import com.torrara.archive.App
import com.torrara.archive.common.DeviceIDManager
import com.torrara.archive.common.base.BaseRepository
import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.data.api.CacheUserChannelContextRequest
import com.torrara.archive.data.api.GenderRequest
import com.torrara.archive.data.api.GuideSubmitRequest
import com.torrara.archive.data.api.LoginRequest
import com.torrara.archive.data.api.UpdateAvatarRequest
import com.torrara.archive.data.api.UserApiService
import com.torrara.archive.data.api.UserFeedbackRequest
import com.torrara.archive.data.api.UserInfoUpdateRequest
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.data.model.remote.role.GuideHobbyTagsData
import com.torrara.archive.data.model.remote.system.LoginValidAndUmidData
import com.torrara.archive.data.model.remote.user.LoginData
import com.torrara.archive.data.model.remote.user.MyRoleListData
import com.torrara.archive.data.model.remote.user.UserInfoData
import com.torrara.archive.data.model.remote.user.UserInfoDetailData
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

/**
 * The user's account. login() keeps the token and the box id it logged in with.
 */
class UserRepository : BaseRepository() {

    private val apiService by lazy { RetrofitConfig.createService(UserApiService::class.java) }

    /**
     * Takes no arguments. The LoginValidAndUmidData reply is returned unchanged and nothing is
     * stored.
     */
    suspend fun loginValid(): LoginValidAndUmidData? {
        val response: Response<BaseResponse<LoginValidAndUmidData>> =
            handleResult(requestIO { apiService.loginValid() })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Logs in with the device ids known so far; the token and the box id are stored for later.
     */
    suspend fun login(adId: String): LoginData? {
        // A missing box id becomes an empty string. That string goes into the request and also
        // decides below whether BOX_ID is written.
        val boxId = DeviceIDManager.boxId ?: ""
        // A missing oaid or umid is sent as an empty string rather than null; adId is passed
        // through.
        val body = LoginRequest(DeviceIDManager.oaid ?: "", DeviceIDManager.umid ?: "", boxId, adId)
        val response: Response<BaseResponse<LoginData>> =
            handleResult(requestIO { apiService.login(body) })
        val result = checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
        // Runs whether or not result is null. On a null result, result?.token is null, and that
        // null is what gets passed to SpUtil under TOKEN.
        SpUtil.putString(App.instance, "TOKEN", result?.token)
        // Written only for a non-empty box id, whether or not login succeeded. For example, boxId
        // "" skips this write.
        if (boxId.isNotEmpty()) SpUtil.putString(App.instance, "BOX_ID", boxId)
        return result
    }

    /**
     * The result also becomes App.userInfo.
     */
    suspend fun findUserInfo(): UserInfoData? {
        val response: Response<BaseResponse<UserInfoData>> =
            handleResult(requestIO { apiService.findUserInfo() })
        val result = checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
        // App.userInfo is replaced only on a non-null result, so a failed fetch leaves the
        // previous value.
        result?.let { App.userInfo = it }
        return result
    }

    suspend fun userInfoDetail(): UserInfoDetailData? {
        val response: Response<BaseResponse<UserInfoDetailData>> =
            handleResult(requestIO { apiService.userInfoDetail() })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * nickname may be null and is sent as is inside UserInfoUpdateRequest.
     */
    suspend fun userInfoUpdate(nickname: String?): Boolean? {
        val body = UserInfoUpdateRequest(nickname)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.userInfoUpdate(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Sends only the gender and answers the server's Boolean, which may be null.
     */
    suspend fun updateGender(gender: Int): Boolean? {
        val body = GenderRequest(gender)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.updateGender(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Takes an address as a string and sends it unchanged; the String reply is returned as is.
     */
    suspend fun updateAvatar(url: String): String? {
        val body = UpdateAvatarRequest(url)
        val response: Response<BaseResponse<String>> =
            handleResult(requestIO { apiService.updateAvatar(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Uploads the file and answers its address.
     */
    suspend fun uploadImage(file: File): String? {
        val body = MultipartBody.Part.createFormData(
            "file", file.name, RequestBody.create(MediaType.parse("image/*"), file)
        )
        val response: Response<BaseResponse<String>> =
            handleResult(requestIO { apiService.uploadImage(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun getMyRoleList(): List<MyRoleListData>? {
        val response: Response<BaseResponse<List<MyRoleListData>>> =
            handleResult(requestIO { apiService.myRoleList() })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun cacheUserChannelContext(): Boolean? {
        // Both channel values are read from App when this runs, so whatever App holds at that
        // moment is sent.
        val body = CacheUserChannelContextRequest(App.channel, App.subChannelId)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.cacheUserChannelContext(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun guideHobbyTags(): List<GuideHobbyTagsData>? {
        val response: Response<BaseResponse<List<GuideHobbyTagsData>>> =
            handleResult(requestIO { apiService.guideHobbyTags() })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * gender and tagIds may be null, while character, hobby and type are required. All five go
     * into GuideSubmitRequest in this order.
     */
    suspend fun guideSubmit(gender: Int?, tagIds: List<Int>?, character: String, hobby: String, type: String): Boolean? {
        val body = GuideSubmitRequest(gender, tagIds, character, hobby, type)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.guideSubmit(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * The three feedback strings are sent as given, in this order, inside UserFeedbackRequest.
     */
    suspend fun submitUserFeedback(people: String, scene: String, halloffame: String): Boolean? {
        val body = UserFeedbackRequest(people, scene, halloffame)
        val response: Response<BaseResponse<Boolean>> =
            handleResult(requestIO { apiService.submitUserFeedback(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }
}
