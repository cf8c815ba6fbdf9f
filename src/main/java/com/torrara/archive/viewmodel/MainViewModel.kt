package com.torrara.archive.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.data.repository.UserRepository

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class MainViewModel : BehaviorViewModel() {

    private val userRepository by lazy { UserRepository() }

    val cacheUserChannelContextResult = MutableLiveData<Boolean>()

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
}
