/*
 * Handles an intimacy list, creating a multi-role scene and unlocking entry to it, and reading,
 * entering and binding roles for a story, all through one lazily created repository. Each of the
 * six methods launches one request and, on success, sets its own LiveData, while all failures
 * share errorState. The methods do not call each other, so any order between them is left to the
 * caller.
 */
package com.torrara.archive.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.viewmodel.BehaviorViewModel
import com.torrara.archive.data.api.BindingsItem
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.square.MultiSceneCreateData
import com.torrara.archive.data.model.remote.square.StoryDetailData
import com.torrara.archive.data.model.remote.square.StoryEnterData
import com.torrara.archive.data.repository.SceneRepository

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class CreateViewModel : BehaviorViewModel() {

    private val sceneRepository by lazy { SceneRepository() }

    /**
     * Holds a MutableList made in intimacyList. Editing the held list in place sets no new value,
     * so observers are not notified of such edits.
     */
    val intimacyListResult = MutableLiveData<MutableList<AIDetailsData>>()
    val multiSceneCreateResult = MutableLiveData<MultiSceneCreateData>()
    val multiSceneUnlockEnterResult = MutableLiveData<Boolean>()
    val storyDetailResult = MutableLiveData<StoryDetailData>()
    val storySelectRolesResult = MutableLiveData<Boolean>()
    val storyEnterResult = MutableLiveData<StoryEnterData>()

    /**
     * The list is mutable, so a screen can put the user in front of the roles.
     */
    fun intimacyList(celebrity: String?, gender: Int?) {
        // toMutableList copies the returned list, so edits to the held list do not reach the list
        // the repository returned. A null result passes through ?. and is stored as null.
        launchRequest(
            block = {
                val result = sceneRepository.intimacyList(celebrity, gender)
                intimacyListResult.value = result?.toMutableList()
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * description and aiIds pass through unchecked, and an empty aiIds list is not rejected here.
     */
    fun multiSceneCreate(description: String, aiIds: List<String>) {
        launchRequest(
            block = {
                val result = sceneRepository.multiSceneCreate(description, aiIds)
                multiSceneCreateResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * A successful unlock sets only multiSceneUnlockEnterResult. multiSceneCreateResult keeps its
     * earlier value.
     */
    fun multiSceneUnlockEnter(adGroupId: String) {
        launchRequest(
            block = {
                val result = sceneRepository.multiSceneUnlockEnter(adGroupId)
                multiSceneUnlockEnterResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun storyDetail(storyId: String) {
        launchRequest(
            block = {
                val result = sceneRepository.storyDetail(storyId)
                storyDetailResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * storyDetailResult is not reloaded on entry, so the screen holds whatever storyDetail last
     * returned.
     */
    fun storyEnter(storyId: String) {
        launchRequest(
            block = {
                val result = sceneRepository.storyEnter(storyId)
                storyEnterResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * roleIds and bindings are sent as separate lists, with adGroupId alongside them. Nothing here
     * checks that the two lists agree in length or content.
     */
    fun storySelectRoles(storyId: String, roleIds: List<String>, bindings: List<BindingsItem>, adGroupId: String) {
        launchRequest(
            block = {
                val result = sceneRepository.storySelectRoles(storyId, roleIds, bindings, adGroupId)
                storySelectRolesResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }
}
