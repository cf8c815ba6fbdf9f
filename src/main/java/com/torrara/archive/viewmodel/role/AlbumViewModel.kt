/*
 * Loads the private album list for one AI and unlocks an album using an ad instance id. Both
 * requests go through one lazily created repository, and each result lands in its own LiveData.
 */
package com.torrara.archive.viewmodel.role

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.viewmodel.BehaviorViewModel
import com.torrara.archive.data.model.remote.role.AlbumListData
import com.torrara.archive.data.repository.RoleRepository

/**
 * Each request method writes its success result to its own LiveData and passes the failure message
 * to errorState.
 */
class AlbumViewModel : BehaviorViewModel() {

    private val roleRepository by lazy { RoleRepository() }

    val privateAlbumListResult = MutableLiveData<List<AlbumListData>>()
    val privateAlbumUnlockResult = MutableLiveData<Boolean>()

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

    /**
     * A successful unlock sets only the Boolean. privateAlbumListResult is not reloaded, so the
     * list shows the album as before until privateAlbumList is called again.
     */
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
}
