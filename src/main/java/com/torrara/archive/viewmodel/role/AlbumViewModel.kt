package com.torrara.archive.viewmodel.role

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.data.model.remote.role.AlbumListData
import com.torrara.archive.data.repository.BehaviorRepository
import com.torrara.archive.data.repository.RoleRepository

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class AlbumViewModel : BaseViewModel() {

    private val roleRepository by lazy { RoleRepository() }

    private val behaviorRepository by lazy { BehaviorRepository() }

    val privateAlbumListResult = MutableLiveData<List<AlbumListData>>()
    val privateAlbumUnlockResult = MutableLiveData<Boolean>()
    val behaviorAddResult = MutableLiveData<String>()

    fun privateAlbumList(aiId: String) {
        launchRequest(
            block = {
                val result = roleRepository.privateAlbumList(aiId)
                privateAlbumListResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun privateAlbumUnlock(aiId: String, albumId: String, adInstanceId: String) {
        launchRequest(
            block = {
                val result = roleRepository.privateAlbumUnlock(aiId, albumId, adInstanceId)
                privateAlbumUnlockResult.value = result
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
