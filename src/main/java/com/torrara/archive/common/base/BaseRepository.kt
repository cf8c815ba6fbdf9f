/*
 * Helpers for subclasses. requestIO runs a call on the IO dispatcher, and handleResult throws for
 * non-2xx HTTP responses. checkResponse unwraps a BaseResponse and throws ApiException for a
 * missing body or a code other than 200.
 */
package com.torrara.archive.common.base

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * 所有Repository的基类
 */
abstract class BaseRepository {

    protected suspend fun <T> requestIO(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }

    protected fun <T> handleResult(response: Response<T>): Response<T> {
        if (!response.isSuccessful) throw ApiException(response.code(), response.message())
        return response
    }

    protected fun <T> checkResponse(code: Int, message: String, body: BaseResponse<T>?): T? {
        if (body == null) throw ApiException(code, message)
        if (body.code != 200) throw ApiException(body.code, body.message ?: message)
        return body.data
    }
}
