/*
 * Base view model that adds one request, behaviorAdd. It forwards nine string fields to
 * BehaviorRepository and publishes the server's string result.
 */
package com.torrara.archive.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.data.repository.BehaviorRepository

/**
 * A view model whose screen reports user behaviour, as SplashViewModel.behaviorAdd does.
 */
open class BehaviorViewModel : BaseViewModel() {

    /**
     * Created lazily, so subclasses that never report build no repository.
     */
    private val behaviorRepository by lazy { BehaviorRepository() }

    /**
     * Holds the latest result; a failure goes to errorState and leaves this value unchanged.
     */
    val behaviorAddResult = MutableLiveData<String>()

    /**
     * 行为新增
     */
    fun behaviorAdd(triggerPoint: String, behaviorModule: String, behaviorType: String, behaviorTarget: String, behaviorTargetType: String, contentName: String, contentDetail: String, referer: String, behaviorDetail: String) {
        // All nine strings are passed through unchecked, empty ones included.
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
