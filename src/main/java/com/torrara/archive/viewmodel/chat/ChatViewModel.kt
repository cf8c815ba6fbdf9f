/*
 * Backs single chat and chat records. It loads the AI's config, streams a reply, adds intimacy
 * directly or through an ad, pages the last messages and an AI's history, and fetches suggested
 * replies. All requests go to ChatRepository, except the ad boost, which goes to HomeRepository.
 * chatCompletions is the exception to the usual pattern: it reads a server-sent event stream and
 * publishes the growing text to replyResult. Its failures go to replyFailResult rather than
 * errorState.
 */
package com.torrara.archive.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.torrara.archive.common.base.ApiException
import com.torrara.archive.viewmodel.BehaviorViewModel
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.chat.IntimacyAddData
import com.torrara.archive.data.model.remote.chat.LastRecordData
import com.torrara.archive.data.model.remote.user.AIHistoryData
import com.torrara.archive.data.repository.ChatRepository
import com.torrara.archive.data.repository.HomeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The single chat and the chat records. Each request method writes its success result to its own
 * LiveData and passes the failure message to errorState.
 */
class ChatViewModel : BehaviorViewModel() {

    private val chatRepository by lazy { ChatRepository() }

    private val homeRepository by lazy { HomeRepository() }

    val getAiAdConfigResult = MutableLiveData<AIDetailsData>()
    /** The reply streamed so far, growing with each chunk. */
    val replyResult = MutableLiveData<String>()
    /** The failure message of a reply that did not finish. */
    val replyFailResult = MutableLiveData<String>()
    val aiIntimacyAddResult = MutableLiveData<IntimacyAddData>()
    val intimacyBoostByAdResult = MutableLiveData<IntimacyAddData>()
    val lastMessagePageResult = MutableLiveData<LastRecordData>()
    val aiHistoryInfoResult = MutableLiveData<AIHistoryData>()
    val inspireRepliesResult = MutableLiveData<List<String>>()

    /**
     * The config arrives as AIDetailsData and replaces the previous value.
     */
    fun getAiAdConfig(aiId: String) {
        launchRequest(
            block = {
                val result = chatRepository.getAiAdConfig(aiId)
                getAiAdConfigResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Reads the reply stream line by line: each "data: <chunk>" line adds a chunk, "data: [DONE]"
     * ends it, any other line is skipped.
     */
    fun chatCompletions(aiId: String, content: String) {
        // A null body throws an ApiException inside block, so no reply text is published for that
        // request.
        launchRequest(
            block = {
                val body = chatRepository.chatCompletions(aiId, content) ?: throw ApiException(0, "empty reply")
                val reply = StringBuilder()
                body.use {
                    // body.use closes the body however the loop ends: break, end of stream or
                    // exception.
                    val reader = it.charStream().buffered()
                    while (true) {
                        // Only the blocking readLine runs on the IO dispatcher; appending and
                        // setting LiveData continue in the launching context, since setting value
                        // needs the main thread.
                        val line = withContext(Dispatchers.IO) { reader.readLine() } ?: break
                        // Blank lines and other event-stream fields such as event: or id: are
                        // skipped.
                        if (!line.startsWith("data: ")) continue
                        // Chunks are appended raw with no separator: "data: Hel" then "data: lo"
                        // give "Hel", then "Hello".
                        val chunk = line.removePrefix("data: ")
                        // [DONE] is checked before appending, so it never shows in the text; a
                        // stream that ends without it still keeps whatever arrived.
                        if (chunk == "[DONE]") break
                        reply.append(chunk)
                        // Publishes the whole text so far, not the chunk, so observers replace
                        // their text rather than append to it.
                        replyResult.value = reply.toString()
                    }
                }
            },
            onError = { errorMsg ->
                replyFailResult.value = errorMsg
            }
        )
    }

    /**
     * type is forwarded unchecked to the repository.
     */
    fun aiIntimacyAdd(aiId: String, type: String) {
        launchRequest(
            block = {
                val result = chatRepository.aiIntimacyAdd(aiId, type)
                aiIntimacyAddResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Returns the same IntimacyAddData type as aiIntimacyAdd but publishes to its own LiveData.
     */
    fun intimacyBoostByAd(aiId: String, adGroupId: String) {
        launchRequest(
            block = {
                val result = homeRepository.intimacyBoostByAd(aiId, adGroupId)
                intimacyBoostByAdResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Each page replaces the previous value, so callers keep earlier pages themselves.
     */
    fun lastMessagePage(current: Int, size: Int) {
        launchRequest(
            block = {
                val result = chatRepository.lastMessagePage(current, size)
                lastMessagePageResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * Same paging as lastMessagePage, narrowed to one AI.
     */
    fun getAiHistoryInfo(aiId: String, current: Int, size: Int) {
        launchRequest(
            block = {
                val result = chatRepository.getAiHistoryInfo(aiId, current, size)
                aiHistoryInfoResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }

    /**
     * The suggested replies arrive as one list that replaces the last one.
     */
    fun chatInspireReplies(aiId: String) {
        launchRequest(
            block = {
                val result = chatRepository.chatInspireReplies(aiId)
                inspireRepliesResult.value = result
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }
}
