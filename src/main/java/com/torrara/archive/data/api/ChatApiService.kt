/*
 * Declares the Retrofit endpoints for single, multi and story chat, plus related history, voice
 * and ad lookups. Every call is a suspend function. Every call except chatCompletions returns a
 * Response wrapping BaseResponse, so callers check the HTTP status first and then the wrapped
 * payload. chatCompletions instead hands back a raw ResponseBody. Every call except getAiAdConfig
 * posts a request object as its body; getAiAdConfig is a GET that takes its id from the path.
 */
package com.torrara.archive.data.api

import com.torrara.archive.common.base.BaseResponse
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.chat.ChatCountData
import com.torrara.archive.data.model.remote.chat.ChatRoomData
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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming

interface ChatApiService {
    @POST("ai/chat/completions")
    @Streaming
    suspend fun chatCompletions(
        @Body request: ChatCompletionsRequest,
        @Header("X-No-Encrypt") noEncrypt: Boolean = true
    ): Response<ResponseBody>

    @POST("content/aiChat/add")
    suspend fun aiChatAdd(
        @Body request: ChatAddRequest
    ): Response<BaseResponse<ChatRoomData>>

    @POST("content/aiChat/detail")
    suspend fun aiChatDetail(
        @Body request: ChatDetailRequest
    ): Response<BaseResponse<ChatCountData>>

    /**
     * This and the multiChat and storyChat inspireReplies calls all return a List<String> payload,
     * but each uses its own request type and path.
     */
    @POST("ai/chat/inspireReplies")
    suspend fun chatInspireReplies(
        @Body request: ChatInspireRepliesRequest
    ): Response<BaseResponse<List<String>>>

    @POST("content/aiRanking/exclusiveCallName/save")
    suspend fun exclusiveCallNameSave(
        @Body request: ExclusiveCallNameSaveRequest
    ): Response<BaseResponse<Boolean>>

    @POST("content/aiIntimacy/add")
    suspend fun aiIntimacyAdd(
        @Body request: IntimacyAddRequest
    ): Response<BaseResponse<IntimacyAddData>>

    @POST("content/multiChat/history")
    suspend fun multiChatHistory(
        @Body request: MultiChatHistoryRequest
    ): Response<BaseResponse<List<MultiChatHistoryData>>>

    /**
     * Both multiChatSend and storyChatSend return MultiChatSendData, so a single response model
     * serves both chat modes.
     */
    @POST("content/multiChat/send")
    suspend fun multiChatSend(
        @Body request: MultiChatSendRequest
    ): Response<BaseResponse<MultiChatSendData>>

    @POST("content/multiChat/inspireReplies")
    suspend fun multiChatInspireReplies(
        @Body request: MultiChatInspireRepliesRequest
    ): Response<BaseResponse<List<String>>>

    @POST("content/multiChat/room")
    suspend fun multiChatRoom(
        @Body request: MultiChatRoomRequest
    ): Response<BaseResponse<MultiChatRoomData>>

    @POST("content/storyChat/room")
    suspend fun storyChatRoom(
        @Body request: StoryChatRoomRequest
    ): Response<BaseResponse<StoryChatRoomData>>

    @POST("content/storyChat/history")
    suspend fun storyChatHistory(
        @Body request: StoryChatHistoryRequest
    ): Response<BaseResponse<List<StoryChatHistoryData>>>

    @POST("content/storyChat/send")
    suspend fun storyChatSend(
        @Body request: StoryChatSendRequest
    ): Response<BaseResponse<MultiChatSendData>>

    @POST("content/storyChat/inspireReplies")
    suspend fun storyChatInspireReplies(
        @Body request: StoryChatInspireRepliesRequest
    ): Response<BaseResponse<List<String>>>

    /**
     * Posts under the aiChatConsumptionRecord path rather than the content prefix used by most
     * calls here.
     */
    @POST("aiChatConsumptionRecord/getAiHistoryInfo")
    suspend fun getAiHistoryInfo(
        @Body request: AiHistoryInfoRequest
    ): Response<BaseResponse<AIHistoryData>>

    @POST("ai/chat/tts")
    suspend fun chatTts(
        @Body request: ChatTtsRequest
    ): Response<BaseResponse<ChatTtsData>>

    /**
     * Retrofit substitutes the id into the path and URL-encodes it; no request body is sent.
     */
    @GET("content/aiAdConfig/{id}")
    suspend fun getAiAdConfig(
        @Path("id") id: String
    ): Response<BaseResponse<AIDetailsData>>

    /**
     * The history calls return lists, but this paged call returns a single LastRecordData object.
     */
    @POST("aiChatConsumptionRecord/lastMessage/page")
    suspend fun lastMessagePage(
        @Body request: LastMessagePageRequest
    ): Response<BaseResponse<LastRecordData>>
}
