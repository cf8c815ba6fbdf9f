package com.torrara.archive.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.data.repository.BehaviorRepository
import com.torrara.archive.data.repository.UserRepository

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class MainViewModel : BaseViewModel() {

    private val userRepository by lazy { UserRepository() }

    private val behaviorRepository by lazy { BehaviorRepository() }

    val cacheUserChannelContextResult = MutableLiveData<Boolean>()
    val behaviorAddResult = MutableLiveData<String>()

    /**
     * Tells the server the channel the user came from, before the user leaves for an outside link.
     */
    fun cacheUserChannelContext() {
        launchRequest(
            block = {
                val result = userRepository.cacheUserChannelContext()
                cacheUserChannelContextResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * 行为新增
     */
    fun behaviorAdd(triggerPoint: String, behaviorModule: String, behaviorType: String, behaviorTarget: String, behaviorTargetType: String, contentName: String, contentDetail: String, referer: String, behaviorDetail: String) {
        launchRequest(
            block = {
                val result = behaviorRepository.behaviorAdd(triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType, contentName, contentDetail, referer, behaviorDetail)
                behaviorAddResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }
}
