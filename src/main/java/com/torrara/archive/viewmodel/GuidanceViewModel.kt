/*
 * Collects the requests for hobby tags, guide submission, unlock and intimacy config, user info,
 * and the custom-role permission and unlock. They are spread over three repositories:
 * UserRepository for tags, submission and user info; SystemRepository for unlock and intimacy
 * config; and HomeRepository for the permission and unlock. behaviorAdd and its result are
 * inherited from BehaviorViewModel. Each repository is created lazily the first time one of its
 * requests runs. Requests are independent, and nothing here orders them.
 */
package com.torrara.archive.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.data.model.remote.chat.IntimacyConfigData
import com.torrara.archive.data.model.remote.role.GuideHobbyTagsData
import com.torrara.archive.data.model.remote.square.CustomCreatePermissionData
import com.torrara.archive.data.model.remote.system.UnlockConfigGetAllData
import com.torrara.archive.data.model.remote.user.UserInfoData
import com.torrara.archive.data.repository.HomeRepository
import com.torrara.archive.data.repository.SystemRepository
import com.torrara.archive.data.repository.UserRepository

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class GuidanceViewModel : BehaviorViewModel() {

    private val userRepository by lazy { UserRepository() }

    private val systemRepository by lazy { SystemRepository() }

    private val homeRepository by lazy { HomeRepository() }

    /**
     * Like every result below, this keeps its last successful value, because a failure writes only
     * errorState.
     */
    val guideHobbyTagsResult = MutableLiveData<List<GuideHobbyTagsData>>()
    val customCreatePermissionResult = MutableLiveData<CustomCreatePermissionData>()
    /**
     * Holds the server's answer to an unlock, tied to the adGroupId that was passed in.
     */
    val customRoleUnlockResult = MutableLiveData<Boolean>()
    val guideSubmitResult = MutableLiveData<Boolean>()
    val unlockConfigGetAllResult = MutableLiveData<List<UnlockConfigGetAllData>>()
    val getAiIntimacyResult = MutableLiveData<IntimacyConfigData>()
    val userInfoResult = MutableLiveData<UserInfoData>()

    /**
     * UserRepository is created here if no earlier user request has built it.
     */
    fun guideHobbyTags() {
        launchRequest(
            block = {
                val result = userRepository.guideHobbyTags()
                guideHobbyTagsResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun customCreatePermission() {
        launchRequest(
            block = {
                val result = homeRepository.customCreatePermission()
                customCreatePermissionResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * adGroupId is passed through as given; this class does not check it.
     */
    fun customRoleUnlock(adGroupId: String) {
        launchRequest(
            block = {
                val result = homeRepository.customRoleUnlock(adGroupId)
                customRoleUnlockResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * gender and tagIds may be null and are forwarded as they are; character, hobby and type are
     * sent unchecked, empty strings included.
     */
    fun guideSubmit(gender: Int?, tagIds: List<Int>?, character: String, hobby: String, type: String) {
        launchRequest(
            block = {
                val result = userRepository.guideSubmit(gender, tagIds, character, hobby, type)
                guideSubmitResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Publishes the full list of unlock configs in one value.
     */
    fun unlockConfigGetAll() {
        launchRequest(
            block = {
                val result = systemRepository.unlockConfigGetAll()
                unlockConfigGetAllResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Takes no role id, so the result is the same intimacy config for every role.
     */
    fun getAiIntimacy() {
        launchRequest(
            block = {
                val result = systemRepository.getAiIntimacy()
                getAiIntimacyResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Publishes the current user's info; a failure leaves the previous UserInfoData in place.
     */
    fun findUserInfo() {
        launchRequest(
            block = {
                val result = userRepository.findUserInfo()
                userInfoResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }
}
