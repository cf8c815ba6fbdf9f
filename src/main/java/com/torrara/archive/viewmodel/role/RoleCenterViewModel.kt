/*
 * Gathers eleven independent requests about a single AI, spread across six repositories that are
 * created lazily on first use. They cover its ad config, moments and their unlock, group check,
 * join and expansion, an ad-based intimacy boost, user feedback, click statistics, and unlock
 * status and recording. Each method launches one request and, on success, sets its own LiveData.
 * Every failure lands on the inherited errorState, so observers cannot tell from the message alone
 * which request failed. No request here triggers another, so where one result should refresh
 * another, the screen must make the follow-up call.
 */
package com.torrara.archive.viewmodel.role

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.viewmodel.BehaviorViewModel
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.chat.IntimacyAddData
import com.torrara.archive.data.model.remote.harem.HaremCheckJoinData
import com.torrara.archive.data.model.remote.harem.HaremOverviewData
import com.torrara.archive.data.model.remote.role.MomentsData
import com.torrara.archive.data.repository.AdRepository
import com.torrara.archive.data.repository.ChatRepository
import com.torrara.archive.data.repository.HaremRepository
import com.torrara.archive.data.repository.HomeRepository
import com.torrara.archive.data.repository.RoleRepository
import com.torrara.archive.data.repository.UserRepository

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class RoleCenterViewModel : BehaviorViewModel() {

    /**
     * userRepository is used only by submitUserFeedback and adRepository only by
     * contentAiAdClickStatAdd. If those methods are never called, these two repositories are never
     * built.
     */
    private val chatRepository by lazy { ChatRepository() }

    private val roleRepository by lazy { RoleRepository() }

    private val haremRepository by lazy { HaremRepository() }

    private val homeRepository by lazy { HomeRepository() }

    private val userRepository by lazy { UserRepository() }

    private val adRepository by lazy { AdRepository() }

    /**
     * Every field here is empty until its method first succeeds, and keeps its last value through
     * later failures.
     */
    val getAiAdConfigResult = MutableLiveData<AIDetailsData>()
    val momentsGetResult = MutableLiveData<MomentsData>()
    val momentsUnlockResult = MutableLiveData<Boolean>()
    val haremJoinResult = MutableLiveData<Boolean>()
    val intimacyBoostByAdResult = MutableLiveData<IntimacyAddData>()
    val haremCheckJoinResult = MutableLiveData<HaremCheckJoinData>()
    val haremExpandResult = MutableLiveData<HaremOverviewData>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()
    val aiAdUnlockDetailIsUnlockedResult = MutableLiveData<Boolean>()
    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()
    val contentAiAdClickStatAddResult = MutableLiveData<Boolean>()

    fun getAiAdConfig(aiId: String) {
        launchRequest(
            block = {
                val result = chatRepository.getAiAdConfig(aiId)
                getAiAdConfigResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Replaces momentsGetResult with the latest successful response for whichever aiId was passed
     * last.
     */
    fun momentsGet(aiId: String) {
        launchRequest(
            block = {
                val result = roleRepository.momentsGet(aiId)
                momentsGetResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * After a successful unlock only momentsUnlockResult changes. momentsGetResult keeps the
     * earlier data until momentsGet is called again.
     */
    fun momentsUnlock(aiId: String, adGroupId: String) {
        launchRequest(
            block = {
                val result = roleRepository.momentsUnlock(aiId, adGroupId)
                momentsUnlockResult.value = result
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

    /**
     * Does not update haremCheckJoinResult, so call haremCheckJoin after a true result to give the
     * screen the new status.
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

    /**
     * Has the same result type as haremExpandResult in HaremViewModel, but this LiveData belongs
     * to this view model alone.
     */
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

    /**
     * The three Strings are forwarded in this order to userRepository.submitUserFeedback. All
     * three share one type, so swapping arguments here would send them under the wrong names
     * without a compile error.
     */
    fun submitUserFeedback(people: String, scene: String, halloffame: String) {
        launchRequest(
            block = {
                val result = userRepository.submitUserFeedback(people, scene, halloffame)
                submitUserFeedbackResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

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

    /**
     * Writes aiAdUnlockDetailIsUnlockedResult, whose name lacks this method's content prefix.
     */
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
     * unlockType, adGroupId and cmdScene are all Strings passed by position, so their order must
     * match the repository's parameters. The stored flag does not update
     * aiAdUnlockDetailIsUnlockedResult.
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
}
