/*
 * Gives every view model the error LiveData that screens observe. BaseFragment has its activity
 * watch apiException.
 */
package com.torrara.archive.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 所有ViewModel的基类
 * launchRequest runs a request on the main scope; an ApiException also goes to apiException.
 */
open class BaseViewModel : ViewModel() {

    val errorState = MutableLiveData<String>()
    val apiException = MutableLiveData<ApiException>()

    fun launchRequest(block: suspend CoroutineScope.() -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: ApiException) {
                // Set before onError runs, on the main thread, because viewModelScope uses the
                // main dispatcher.
                apiException.value = e
                onError(e.message)
            } catch (e: Exception) {
                // Other exceptions reach only onError, with the message or, when that is null, the
                // exception's text.
                onError(e.message ?: e.toString())
            }
        }
    }
}
