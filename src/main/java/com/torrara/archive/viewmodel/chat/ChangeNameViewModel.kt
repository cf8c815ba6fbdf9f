/*
 * Loads and saves the user's identity for one AI through RoleRepository: exclusive name,
 * background persona and role relation. It also sends the two unlock requests, each carrying an ad
 * group id. identityGet and both unlocks publish IdentitySaveData, while identitySave reports only
 * a Boolean. Every method is keyed by aiId.
 */
package com.torrara.archive.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.viewmodel.BehaviorViewModel
import com.torrara.archive.data.model.remote.chat.IdentitySaveData
import com.torrara.archive.data.repository.RoleRepository

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class ChangeNameViewModel : BehaviorViewModel() {

    private val roleRepository by lazy { RoleRepository() }

    /**
     * Carries no saved values, only the Boolean the server returns.
     */
    val identitySaveResult = MutableLiveData<Boolean>()
    val identityGetResult = MutableLiveData<IdentitySaveData>()
    val identityUnlockRoleRelationResult = MutableLiveData<IdentitySaveData>()
    val identityUnlockBgPersonaResult = MutableLiveData<IdentitySaveData>()

    /**
     * The loaded identity replaces the previous value.
     */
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

    /**
     * All three texts are required in every call and are sent as given, empty strings included.
     */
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

    /**
     * The persona and relation unlocks publish to separate LiveData, so an observer of one does
     * not fire for the other.
     */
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

    /**
     * Takes the same aiId and adGroupId pair as the persona unlock.
     */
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
}
