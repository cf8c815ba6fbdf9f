package com.torrara.archive.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.data.model.remote.chat.IdentitySaveData
import com.torrara.archive.data.repository.BehaviorRepository
import com.torrara.archive.data.repository.RoleRepository

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class ChangeNameViewModel : BaseViewModel() {

    private val roleRepository by lazy { RoleRepository() }

    private val behaviorRepository by lazy { BehaviorRepository() }

    val identitySaveResult = MutableLiveData<Boolean>()
    val identityGetResult = MutableLiveData<IdentitySaveData>()
    val identityUnlockRoleRelationResult = MutableLiveData<IdentitySaveData>()
    val identityUnlockBgPersonaResult = MutableLiveData<IdentitySaveData>()
    val behaviorAddResult = MutableLiveData<String>()

    fun identityGet(aiId: String) {
        launchRequest(
            block = {
                val result = roleRepository.identityGet(aiId)
                identityGetResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun identitySave(aiId: String, exclusiveName: String, bgPersona: String, roleRelation: String) {
        launchRequest(
            block = {
                val result = roleRepository.identitySave(aiId, exclusiveName, bgPersona, roleRelation)
                identitySaveResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun identityUnlockBgPersona(aiId: String, adGroupId: String) {
        launchRequest(
            block = {
                val result = roleRepository.identityUnlockBgPersona(aiId, adGroupId)
                identityUnlockBgPersonaResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun identityUnlockRoleRelation(aiId: String, adGroupId: String) {
        launchRequest(
            block = {
                val result = roleRepository.identityUnlockRoleRelation(aiId, adGroupId)
                identityUnlockRoleRelationResult.value = result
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
