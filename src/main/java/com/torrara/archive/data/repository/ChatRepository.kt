/*
 * Wraps ChatApiService for single-role chat, multi-role rooms and story rooms, as well as history,
 * intimacy, suggested replies and speech. Most methods share one pattern: they build the request
 * body, run the call through requestIO and handleResult, and pass the HTTP code, message and
 * BaseResponse to checkResponse, returning its nullable result. chatCompletions breaks this
 * pattern by returning the raw ResponseBody without checkResponse, and getAiAdConfig passes the id
 * itself instead of a body. Multi-role and story sends share one result type, MultiChatSendData.
 */
package com.torrara.archive.data.repository

import com.torrara.archive.common.base.BaseRepository
import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.api.AiHistoryInfoRequest
import com.torrara.archive.data.api.ChatApiService
import com.torrara.archive.data.api.ChatCompletionsRequest
import com.torrara.archive.data.api.ChatInspireRepliesRequest
import com.torrara.archive.data.api.ChatTtsRequest
import com.torrara.archive.data.api.IntimacyAddRequest
import com.torrara.archive.data.api.LastMessagePageRequest
import com.torrara.archive.data.api.MultiChatHistoryRequest
import com.torrara.archive.data.api.MultiChatInspireRepliesRequest
import com.torrara.archive.data.api.MultiChatRoomRequest
import com.torrara.archive.data.api.MultiChatSendRequest
import com.torrara.archive.data.api.StoryChatHistoryRequest
import com.torrara.archive.data.api.StoryChatInspireRepliesRequest
import com.torrara.archive.data.api.StoryChatRoomRequest
import com.torrara.archive.data.api.StoryChatSendRequest
import com.torrara.archive.data.api.config.RetrofitConfig
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.chat.ChatTtsData
import com.torrara.archive.data.model.remote.chat.IntimacyAddData
import com.torrara.archive.data.model.remote.chat.LastRecordData
import com.torrara.archive.data.model.remote.chat.MultiChatHistoryData
import com.torrara.archive.data.model.remote.chat.MultiChatRoomData
import com.torrara.archive.data.model.remote.chat.MultiChatSendData
import com.torrara.archive.data.model.remote.square.StoryChatHistoryData
import com.torrara.archive.data.model.remote.square.StoryChatRoomData
import com.torrara.archive.data.model.remote.user.AIHistoryData
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The chats: single, multi-role and story rooms, history, speech.
 */
class ChatRepository : BaseRepository() {

    /**
     * The service is created lazily, so it uses the base address current at first use and keeps it
     * afterwards.
     */
    private val apiService by lazy { RetrofitConfig.createService(ChatApiService::class.java) }

    /**
     * The reply stream, returned raw: read it off the main thread, line by line ("data: <chunk>",
     * ending with "data: [DONE]").
     */
    suspend fun chatCompletions(aiId: String, content: String): ResponseBody? {
        val body = ChatCompletionsRequest(aiId, content)
        // Only handleResult stands between the call and the caller, and the body is not parsed as
        // a BaseResponse. An OkHttp ResponseBody should be closed once it has been read.
        return handleResult(requestIO { apiService.chatCompletions(body) }).body()
    }

    /**
     * Suggests replies for the single chat with aiId. The multi-role and story versions take a
     * room id instead.
     */
    suspend fun chatInspireReplies(aiId: String): List<String>? {
        val body = ChatInspireRepliesRequest(aiId)
        val response: Response<BaseResponse<List<String>>> =
            handleResult(requestIO { apiService.chatInspireReplies(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * type names the reason. In the answer, intimacyAfter 120 with intimacyAdd 20 means the value
     * was 100 before.
     */
    suspend fun aiIntimacyAdd(aiId: String, type: String): IntimacyAddData? {
        val body = IntimacyAddRequest(aiId, type)
        val response: Response<BaseResponse<IntimacyAddData>> =
            handleResult(requestIO { apiService.aiIntimacyAdd(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Returns the whole room history as one list without paging, unlike getAiHistoryInfo.
     */
    suspend fun multiChatHistory(roomId: String): List<MultiChatHistoryData>? {
        val body = MultiChatHistoryRequest(roomId)
        val response: Response<BaseResponse<List<MultiChatHistoryData>>> =
            handleResult(requestIO { apiService.multiChatHistory(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * The answer lists the user's message first and then the roles' replies, so the items can be
     * appended in that order.
     */
    suspend fun multiChatSend(roomId: String, content: String): MultiChatSendData? {
        val body = MultiChatSendRequest(roomId, content)
        val response: Response<BaseResponse<MultiChatSendData>> =
            handleResult(requestIO { apiService.multiChatSend(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun multiChatInspireReplies(roomId: String): List<String>? {
        val body = MultiChatInspireRepliesRequest(roomId)
        val response: Response<BaseResponse<List<String>>> =
            handleResult(requestIO { apiService.multiChatInspireReplies(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * sceneId may be null and goes into the request as is. aiIds are the picked roles, e.g. two
     * ids for a "SCENE_2" scene.
     */
    suspend fun multiChatRoom(sceneId: String?, aiIds: List<String>): MultiChatRoomData? {
        val body = MultiChatRoomRequest(sceneId, aiIds)
        val response: Response<BaseResponse<MultiChatRoomData>> =
            handleResult(requestIO { apiService.multiChatRoom(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Takes a room id, e.g. StoryEnterData.roomId from storyEnter, not a story id.
     */
    suspend fun storyChatRoom(roomId: String): StoryChatRoomData? {
        val body = StoryChatRoomRequest(roomId)
        val response: Response<BaseResponse<StoryChatRoomData>> =
            handleResult(requestIO { apiService.storyChatRoom(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Has the same unpaged shape as multiChatHistory, but its items carry no aiId.
     */
    suspend fun storyChatHistory(roomId: String): List<StoryChatHistoryData>? {
        val body = StoryChatHistoryRequest(roomId)
        val response: Response<BaseResponse<List<StoryChatHistoryData>>> =
            handleResult(requestIO { apiService.storyChatHistory(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Reuses MultiChatSendData, so story replies arrive as MultiChatHistoryData items, not as
     * StoryChatHistoryData.
     */
    suspend fun storyChatSend(roomId: String, content: String): MultiChatSendData? {
        val body = StoryChatSendRequest(roomId, content)
        val response: Response<BaseResponse<MultiChatSendData>> =
            handleResult(requestIO { apiService.storyChatSend(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    suspend fun storyChatInspireReplies(roomId: String): List<String>? {
        val body = StoryChatInspireRepliesRequest(roomId)
        val response: Response<BaseResponse<List<String>>> =
            handleResult(requestIO { apiService.storyChatInspireReplies(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Records come newest first. total lets a caller find the last page: with total 45 and size
     * 20, there are three pages.
     */
    suspend fun getAiHistoryInfo(aiId: String, current: Int, size: Int): AIHistoryData? {
        val body = AiHistoryInfoRequest(aiId, current, size)
        val response: Response<BaseResponse<AIHistoryData>> =
            handleResult(requestIO { apiService.getAiHistoryInfo(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * Only aiId may be null. The answer's fileUrl holds the address of the audio file.
     */
    suspend fun chatTts(aiId: String?, content: String, msgId: String, type: String): ChatTtsData? {
        val body = ChatTtsRequest(aiId, content, msgId, type)
        val response: Response<BaseResponse<ChatTtsData>> =
            handleResult(requestIO { apiService.chatTts(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * This is the only method here that passes aiId straight to the service instead of wrapping it
     * in a request body.
     */
    suspend fun getAiAdConfig(aiId: String): AIDetailsData? {
        val response: Response<BaseResponse<AIDetailsData>> =
            handleResult(requestIO { apiService.getAiAdConfig(aiId) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }

    /**
     * current starts at 1. With size 10, current 3 asks for the 21st to 30th roles' last messages,
     * and total tells how many there are.
     */
    suspend fun lastMessagePage(current: Int, size: Int): LastRecordData? {
        val body = LastMessagePageRequest(current, size)
        val response: Response<BaseResponse<LastRecordData>> =
            handleResult(requestIO { apiService.lastMessagePage(body) })
        return checkResponse(
            response.code(),
            response.message(),
            response.body()
        )
    }
}
