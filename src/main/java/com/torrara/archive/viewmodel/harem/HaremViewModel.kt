/*
 * Loads and changes data through three lazily created repositories: an overview and its expansion,
 * joining a role, a sleep list and its unlock, an intimacy list filtered by celebrity and gender,
 * and a chat TTS request. The seven methods are independent, and none calls another. Each one
 * launches a single request and, on success, replaces the value of its own LiveData. Every failure
 * goes to the one inherited errorState, so a message there does not show which call failed.
 */
package com.torrara.archive.viewmodel.harem

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.viewmodel.BehaviorViewModel
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.chat.ChatTtsData
import com.torrara.archive.data.model.remote.harem.HaremOverviewData
import com.torrara.archive.data.model.remote.harem.HaremSleepListData
import com.torrara.archive.data.model.remote.harem.HaremSleepUnlockData
import com.torrara.archive.data.repository.ChatRepository
import com.torrara.archive.data.repository.HaremRepository
import com.torrara.archive.data.repository.SceneRepository

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class HaremViewModel : BehaviorViewModel() {

    /**
     * Each repository is built on its first use inside a request block. sceneRepository is used
     * only by intimacyList, and chatRepository only by chatTts.
     */
    private val haremRepository by lazy { HaremRepository() }

    private val sceneRepository by lazy { SceneRepository() }

    private val chatRepository by lazy { ChatRepository() }

    val haremOverviewResult = MutableLiveData<HaremOverviewData>()
    /**
     * Has the same type as haremOverviewResult but is a separate LiveData. A successful
     * haremExpand does not update haremOverviewResult, so a screen showing the overview must
     * observe both or request the overview again.
     */
    val haremExpandResult = MutableLiveData<HaremOverviewData>()
    val intimacyListResult = MutableLiveData<List<AIDetailsData>>()
    val haremJoinResult = MutableLiveData<Boolean>()
    val haremSleepListResult = MutableLiveData<List<HaremSleepListData>>()
    val haremSleepUnlockResult = MutableLiveData<HaremSleepUnlockData>()
    val chatTtsResult = MutableLiveData<ChatTtsData>()

    fun haremOverview() {
        launchRequest(
            block = {
                val result = haremRepository.haremOverview()
                haremOverviewResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Both filters are nullable and are passed through as they are, with no defaulting here.
     */
    fun intimacyList(celebrity: String?, gender: Int?) {
        launchRequest(
            block = {
                val result = sceneRepository.intimacyList(celebrity, gender)
                intimacyListResult.value = result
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
     * A successful join sets only haremJoinResult. haremOverviewResult keeps its earlier value
     * until haremOverview is called again.
     */
    fun haremJoin(roleId: String, adGroupId: String) {
        launchRequest(
            block = {
                val result = haremRepository.haremJoin(roleId, adGroupId)
                haremJoinResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun haremSleepList() {
        launchRequest(
            block = {
                val result = haremRepository.haremSleepList()
                haremSleepListResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * aiId may be null while adGroupId is required. The unlock result is stored, but
     * haremSleepListResult is not refreshed, so the sleep list shows its earlier value until
     * haremSleepList runs again.
     */
    fun haremSleepUnlock(aiId: String?, adGroupId: String) {
        launchRequest(
            block = {
                val result = haremRepository.haremSleepUnlock(aiId, adGroupId)
                haremSleepUnlockResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * aiId may be null, and all four arguments reach the repository unchanged. One ChatTtsData is
     * stored per successful call, and each later success replaces the one before.
     */
    fun chatTts(aiId: String?, content: String, msgId: String, type: String) {
        launchRequest(
            block = {
                val result = chatRepository.chatTts(aiId, content, msgId, type)
                chatTtsResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }
}
