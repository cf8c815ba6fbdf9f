/*
 * Turns eight chat calls on one repository into LiveData updates: a multi-role room, its history,
 * sending, and inspire replies, plus the same four for a story room. Each method starts one
 * launchRequest whose block calls the repository and stores the result. A screen calls a method
 * and then observes the matching field, since nothing is returned directly. No method calls
 * another or checks that one has already run, so any order between them is left to the caller.
 */
package com.torrara.archive.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.data.model.remote.chat.MultiChatHistoryData
import com.torrara.archive.data.model.remote.chat.MultiChatRoomData
import com.torrara.archive.data.model.remote.chat.MultiChatSendData
import com.torrara.archive.data.model.remote.square.StoryChatHistoryData
import com.torrara.archive.data.model.remote.square.StoryChatRoomData
import com.torrara.archive.data.repository.ChatRepository

/**
 * The multi-role and story rooms. Each request method writes its success result to its own
 * LiveData and passes the failure message to errorState; sends and inspire replies of both kinds
 * share one LiveData each.
 */
class MultiChatViewModel : BaseViewModel() {

    /**
     * Created on first use inside a request block and then reused for the life of this view model,
     * so the repository is not built until the first request runs.
     */
    private val chatRepository by lazy { ChatRepository() }

    /**
     * Holds no value until the first successful multiChatRoom. A failed call leaves the earlier
     * room in place, so after an error observers still see the last good room.
     */
    val multiChatRoomResult = MutableLiveData<MultiChatRoomData>()
    val multiChatHistoryResult = MutableLiveData<List<MultiChatHistoryData>>()
    val storyChatRoomResult = MutableLiveData<StoryChatRoomData>()
    val storyChatHistoryResult = MutableLiveData<List<StoryChatHistoryData>>()
    /**
     * Written by both multiChatSend and storyChatSend with the same type. An observer cannot tell
     * from the value which room kind sent it, and whichever send succeeds last replaces the other.
     */
    val sendResult = MutableLiveData<MultiChatSendData>()
    /**
     * Shared in the same way by multiChatInspireReplies and storyChatInspireReplies, so only the
     * latest successful reply list of either kind is kept.
     */
    val inspireRepliesResult = MutableLiveData<List<String>>()

    /**
     * sceneId may be null and goes to the repository unchanged. aiIds is passed as given, and an
     * empty list is not rejected here.
     */
    fun multiChatRoom(sceneId: String?, aiIds: List<String>) {
        // Assigning value is LiveData.setValue, which must run on the main thread. An observer
        // that is inactive while two results arrive sees only the later one.
        launchRequest(
            block = {
                val result = chatRepository.multiChatRoom(sceneId, aiIds)
                multiChatRoomResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun multiChatHistory(roomId: String) {
        launchRequest(
            block = {
                val result = chatRepository.multiChatHistory(roomId)
                multiChatHistoryResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * The returned MultiChatSendData replaces whatever storyChatSend or an earlier send left in
     * sendResult.
     */
    fun multiChatSend(roomId: String, content: String) {
        launchRequest(
            block = {
                val result = chatRepository.multiChatSend(roomId, content)
                sendResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun multiChatInspireReplies(roomId: String) {
        launchRequest(
            block = {
                val result = chatRepository.multiChatInspireReplies(roomId)
                inspireRepliesResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun storyChatRoom(roomId: String) {
        launchRequest(
            block = {
                val result = chatRepository.storyChatRoom(roomId)
                storyChatRoomResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun storyChatHistory(roomId: String) {
        launchRequest(
            block = {
                val result = chatRepository.storyChatHistory(roomId)
                storyChatHistoryResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Story sends land in the same sendResult as multi-role sends, so a screen observing it for
     * one room kind also receives the other kind's results.
     */
    fun storyChatSend(roomId: String, content: String) {
        launchRequest(
            block = {
                val result = chatRepository.storyChatSend(roomId, content)
                sendResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    fun storyChatInspireReplies(roomId: String) {
        launchRequest(
            block = {
                val result = chatRepository.storyChatInspireReplies(roomId)
                inspireRepliesResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }
}
