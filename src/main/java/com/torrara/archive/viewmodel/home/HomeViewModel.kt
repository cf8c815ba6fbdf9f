/*
 * Backs a screen with eighteen independent requests spread over four lazily created repositories.
 * They cover profile reads and edits, image upload and avatar change, custom role permission and
 * unlock, paged ad-configured content with its unlock and click records, recommendations, group
 * join, check and expansion, and an intimacy boost. Every method launches one request and, on
 * success, sets a LiveData of its own. All failures arrive on the single errorState, so an
 * observer sees a message but not which request produced it. The view model keeps no other state
 * and never chains calls.
 */
package com.torrara.archive.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.viewmodel.BehaviorViewModel
import com.torrara.archive.data.model.remote.PageData
import com.torrara.archive.data.model.remote.chat.IntimacyAddData
import com.torrara.archive.data.model.remote.harem.HaremCheckJoinData
import com.torrara.archive.data.model.remote.harem.HaremOverviewData
import com.torrara.archive.data.model.remote.square.CustomCreatePermissionData
import com.torrara.archive.data.model.remote.user.MyRoleListData
import com.torrara.archive.data.model.remote.user.RecordsData
import com.torrara.archive.data.model.remote.user.RoleListData
import com.torrara.archive.data.model.remote.user.UserInfoData
import com.torrara.archive.data.repository.AdRepository
import com.torrara.archive.data.repository.HaremRepository
import com.torrara.archive.data.repository.HomeRepository
import com.torrara.archive.data.repository.UserRepository
import java.io.File

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class HomeViewModel : BehaviorViewModel() {

    /**
     * Built only when a request block first reaches it. adRepository is used by
     * contentAiAdClickStatAdd alone.
     */
    private val userRepository by lazy { UserRepository() }

    private val homeRepository by lazy { HomeRepository() }

    private val haremRepository by lazy { HaremRepository() }

    private val adRepository by lazy { AdRepository() }

    /**
     * Each field starts empty and is written only after its method succeeds. None is cleared on
     * error, so an observer may still hold an outdated value after a failure.
     */
    val updateGenderResult = MutableLiveData<Boolean>()
    val userInfoResult = MutableLiveData<UserInfoData>()
    val myRoleListResult = MutableLiveData<List<MyRoleListData>>()
    val userInfoUpdateResult = MutableLiveData<Boolean>()
    /**
     * Holds the String returned by uploadImage. updateAvatar is not called from here, so passing
     * this value on to updateAvatar is left to the screen.
     */
    val uploadImageResult = MutableLiveData<String>()
    val updateAvatarResult = MutableLiveData<String>()
    val customCreatePermissionResult = MutableLiveData<CustomCreatePermissionData>()
    val customRoleUnlockResult = MutableLiveData<Boolean>()
    /**
     * Holds one page at a time, because each success replaces the value rather than appending. For
     * example, after loading page 1 and then page 2, only page 2's PageData remains here, so any
     * merged list must be kept by the caller.
     */
    val contentAiAdConfigPageResult = MutableLiveData<PageData<RecordsData>>()
    /**
     * Written by contentAiAdUnlockDetailIsUnlocked, even though the names differ.
     */
    val aiAdUnlockDetailIsUnlockedResult = MutableLiveData<Boolean>()
    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()
    val contentAiAdClickStatAddResult = MutableLiveData<Boolean>()
    val recommendFeaturedResult = MutableLiveData<List<RoleListData>>()
    val recommendAllResult = MutableLiveData<PageData<RoleListData>>()
    /**
     * haremJoinResult, haremCheckJoinResult and haremExpandResult belong to this instance only.
     * Other view models that make the same repository calls keep their own LiveData, so a join
     * made here does not reach their observers.
     */
    val haremJoinResult = MutableLiveData<Boolean>()
    val haremCheckJoinResult = MutableLiveData<HaremCheckJoinData>()
    val haremExpandResult = MutableLiveData<HaremOverviewData>()
    val intimacyBoostByAdResult = MutableLiveData<IntimacyAddData>()

    fun updateGender(gender: Int) {
        launchRequest(
            block = {
                val result = userRepository.updateGender(gender)
                updateGenderResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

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

    fun getMyRoleList() {
        launchRequest(
            block = {
                val result = userRepository.getMyRoleList()
                myRoleListResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * nickname is nullable and is passed through unchanged. The profile is not re-read afterwards,
     * so userInfoResult keeps its old data until findUserInfo runs again.
     */
    fun userInfoUpdate(nickname: String?) {
        launchRequest(
            block = {
                val result = userRepository.userInfoUpdate(nickname)
                userInfoUpdateResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * The File goes to the repository as given, and its existence or size is not checked here.
     */
    fun uploadImage(file: File) {
        launchRequest(
            block = {
                val result = userRepository.uploadImage(file)
                uploadImageResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun updateAvatar(url: String) {
        launchRequest(
            block = {
                val result = userRepository.updateAvatar(url)
                updateAvatarResult.value = result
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
     * All four arguments, including the paging numbers, reach the repository unchecked. A zero or
     * negative pageSize is not rejected at this level.
     */
    fun contentAiAdConfigPage(pageNo: Int, pageSize: Int, gender: Int, type: String) {
        launchRequest(
            block = {
                val result = homeRepository.contentAiAdConfigPage(pageNo, pageSize, gender, type)
                contentAiAdConfigPageResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun contentAiAdUnlockDetailIsUnlocked(aiId: String) {
        launchRequest(
            block = {
                val result = homeRepository.contentAiAdUnlockDetailIsUnlocked(aiId)
                aiAdUnlockDetailIsUnlockedResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Records an unlock but does not touch aiAdUnlockDetailIsUnlockedResult. A screen showing
     * unlock state must call contentAiAdUnlockDetailIsUnlocked afterwards to see the change.
     */
    fun contentAiAdUnlockDetailAdd(aiId: String, unlockType: String, adGroupId: String, cmdScene: String) {
        launchRequest(
            block = {
                val result = homeRepository.contentAiAdUnlockDetailAdd(aiId, unlockType, adGroupId, cmdScene)
                contentAiAdUnlockDetailAddResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * The click record's Boolean result is stored, but nothing else is refreshed by it.
     */
    fun contentAiAdClickStatAdd(aiId: String, scene: String) {
        launchRequest(
            block = {
                val result = adRepository.contentAiAdClickStatAdd(aiId, scene)
                contentAiAdClickStatAddResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun recommendFeatured(gender: Int) {
        launchRequest(
            block = {
                val result = homeRepository.recommendFeatured(gender)
                recommendFeaturedResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Follows the same paging rule as contentAiAdConfigPage: pageNo and pageSize pass through, and
     * the returned page replaces the previous one.
     */
    fun recommendAll(pageNo: Int, pageSize: Int, gender: Int) {
        launchRequest(
            block = {
                val result = homeRepository.recommendAll(pageNo, pageSize, gender)
                recommendAllResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * A successful join does not refresh haremCheckJoinResult, so call haremCheckJoin again to
     * obtain the new status.
     */
    fun haremJoin(aiId: String, adGroupId: String) {
        launchRequest(
            block = {
                val result = haremRepository.haremJoin(aiId, adGroupId)
                haremJoinResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun haremCheckJoin(aiId: String) {
        launchRequest(
            block = {
                val result = haremRepository.haremCheckJoin(aiId)
                haremCheckJoinResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun haremExpand(adGroupId: String) {
        launchRequest(
            block = {
                val result = haremRepository.haremExpand(adGroupId)
                haremExpandResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * The returned IntimacyAddData is stored as it is. No other field in this view model is
     * updated by a boost.
     */
    fun intimacyBoostByAd(aiId: String, adGroupId: String) {
        launchRequest(
            block = {
                val result = homeRepository.intimacyBoostByAd(aiId, adGroupId)
                intimacyBoostByAdResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }
}
