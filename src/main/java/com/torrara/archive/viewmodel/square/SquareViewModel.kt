/*
 * Fetches the square's data for a screen. Each public method hands launchRequest a block that
 * calls SceneRepository or HomeRepository and stores the answer in its own MutableLiveData. Each
 * also passes an onError callback that copies the message into errorState from BehaviorViewModel.
 * The methods share no state besides the two lazily built repositories, so they can be called in
 * any order. Observers read each result from its matching LiveData and read failures from
 * errorState.
 */
package com.torrara.archive.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.viewmodel.BehaviorViewModel
import com.torrara.archive.data.model.remote.PageData
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.scene.SceneListData
import com.torrara.archive.data.model.remote.square.CustomCreatePermissionData
import com.torrara.archive.data.model.remote.user.RecordsData
import com.torrara.archive.data.repository.HomeRepository
import com.torrara.archive.data.repository.SceneRepository

/**
 * The square: its scenes, the banner roles, the roles a scene is played with, and the own-role
 * permission. Each request writes its result to its own LiveData and a failure to errorState.
 */
class SquareViewModel : BehaviorViewModel() {

    /**
     * Built on first use, so a screen that asks for no scenes or intimacy lists does not create a
     * SceneRepository.
     */
    private val sceneRepository by lazy { SceneRepository() }

    private val homeRepository by lazy { HomeRepository() }

    val sceneListResult = MutableLiveData<SceneListData>()
    val bannerResult = MutableLiveData<PageData<RecordsData>>()
    val intimacyListResult = MutableLiveData<List<AIDetailsData>>()
    val customCreatePermissionResult = MutableLiveData<CustomCreatePermissionData>()
    /**
     * Holds the Boolean that homeRepository.customRoleUnlock returned for the adGroupId of the
     * latest call.
     */
    val customRoleUnlockResult = MutableLiveData<Boolean>()

    fun aiSceneList(current: Int, size: Int, gender: Int) {
        // The third argument of sceneRepository.aiSceneList is passed as null, while current, size
        // and gender go through unchanged.
        launchRequest(
            block = { sceneListResult.value = sceneRepository.aiSceneList(current, size, null, gender) },
            onError = { errorMsg -> errorState.value = errorMsg }
        )
    }

    /** The banner shows the first featured roles. */
    fun banner(gender: Int) {
        // The arguments 1, 5 and "featured" are fixed here, so gender is the one input that
        // changes which banner page is fetched.
        launchRequest(
            block = { bannerResult.value = homeRepository.contentAiAdConfigPage(1, 5, gender, "featured") },
            onError = { errorMsg -> errorState.value = errorMsg }
        )
    }

    /**
     * Both filters are nullable and are forwarded as given, so a null celebrity or gender reaches
     * intimacyList unchanged.
     */
    fun intimacyList(celebrity: String?, gender: Int?) {
        launchRequest(
            block = { intimacyListResult.value = sceneRepository.intimacyList(celebrity, gender) },
            onError = { errorMsg -> errorState.value = errorMsg }
        )
    }

    fun customCreatePermission() {
        launchRequest(
            block = { customCreatePermissionResult.value = homeRepository.customCreatePermission() },
            onError = { errorMsg -> errorState.value = errorMsg }
        )
    }

    fun customRoleUnlock(adGroupId: String) {
        launchRequest(
            block = { customRoleUnlockResult.value = homeRepository.customRoleUnlock(adGroupId) },
            onError = { errorMsg -> errorState.value = errorMsg }
        )
    }
}
