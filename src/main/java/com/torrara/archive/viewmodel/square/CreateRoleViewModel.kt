/*
 * Sends a name, gender and description to one repository to create a role, then publishes the
 * returned role, or null, for observers.
 */
package com.torrara.archive.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.data.model.remote.user.MyRoleListData
import com.torrara.archive.data.repository.ScreensRepository

/**
 * Creates an own role; the result goes to customRoleCreateResult, a failure to errorState.
 */
class CreateRoleViewModel : BaseViewModel() {

    private val screensRepository by lazy { ScreensRepository() }

    /**
     * Typed as nullable. If the repository yields null, observers receive null as a delivered
     * value and must handle it.
     */
    val customRoleCreateResult = MutableLiveData<MyRoleListData?>()

    /**
     * name and description are not checked for emptiness here, and gender is passed as given.
     */
    fun customRoleCreate(name: String, gender: Int, description: String) {
        launchRequest(
            block = { customRoleCreateResult.value = screensRepository.customRoleCreate(name, gender, description) },
            onError = { errorMsg -> errorState.value = errorMsg }
        )
    }
}
