/*
 * Fetches a ranking for one AI and gender, an intimacy list, an AI's ad config, the user's detail
 * and nickname update, intimacy additions, and a paged content list, using four lazily created
 * repositories. The seven methods are independent. Each successful call replaces the value of its
 * own LiveData, and each failure goes to the shared errorState. No call triggers another, so data
 * that depends on an earlier change stays as it was until the caller requests it again.
 */
package com.torrara.archive.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.viewmodel.BehaviorViewModel
import com.torrara.archive.data.model.remote.PageData
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.chat.IntimacyAddData
import com.torrara.archive.data.model.remote.ranking.RankingResultData
import com.torrara.archive.data.model.remote.user.RecordsData
import com.torrara.archive.data.model.remote.user.UserInfoDetailData
import com.torrara.archive.data.repository.ChatRepository
import com.torrara.archive.data.repository.HomeRepository
import com.torrara.archive.data.repository.SceneRepository
import com.torrara.archive.data.repository.UserRepository

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class IntimacyRankingViewModel : BehaviorViewModel() {

    private val homeRepository by lazy { HomeRepository() }

    private val userRepository by lazy { UserRepository() }

    private val sceneRepository by lazy { SceneRepository() }

    private val chatRepository by lazy { ChatRepository() }

    /**
     * Each field starts empty and keeps its last successful value through later failures.
     */
    val rankingResult = MutableLiveData<RankingResultData>()
    val intimacyListResult = MutableLiveData<List<AIDetailsData>>()
    /**
     * Named after getAiAdConfig but typed as AIDetailsData, the same type as the elements of
     * intimacyListResult.
     */
    val getAiAdConfigResult = MutableLiveData<AIDetailsData>()
    /**
     * A successful nickname update sets only this flag. userInfoDetailResult keeps the old detail
     * until userInfoDetail is called again.
     */
    val userInfoUpdateResult = MutableLiveData<Boolean>()
    val aiIntimacyAddResult = MutableLiveData<IntimacyAddData>()
    val userInfoDetailResult = MutableLiveData<UserInfoDetailData>()
    val contentAiAdConfigPageResult = MutableLiveData<PageData<RecordsData>>()

    /**
     * aiId and gender reach homeRepository.ranking unchanged. A later call for another aiId
     * overwrites the single rankingResult, so only the most recent successful ranking is held.
     */
    fun ranking(aiId: String, gender: Int) {
        launchRequest(
            block = {
                val result = homeRepository.ranking(aiId, gender)
                rankingResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Takes the same nullable filters as in HaremViewModel and CreateViewModel. Here the list is
     * stored as returned, without the mutable copy that CreateViewModel makes.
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

    fun userInfoDetail() {
        launchRequest(
            block = {
                val result = userRepository.userInfoDetail()
                userInfoDetailResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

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
     * Only aiIntimacyAddResult is set. rankingResult and intimacyListResult are not re-requested,
     * so they show the values from before the addition until ranking or intimacyList runs again.
     */
    fun aiIntimacyAdd(aiId: String, type: String) {
        launchRequest(
            block = {
                val result = chatRepository.aiIntimacyAdd(aiId, type)
                aiIntimacyAddResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Each successful page replaces the previous PageData. With pageNo 1 and then 2, only page 2
     * is held.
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
}
