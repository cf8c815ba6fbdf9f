package com.torrara.archive.common.base

/**
 * The server's wrapper: code 200 carries data, any other code a message.
 */
data class BaseResponse<T>(
    val code: Int,
    val message: String?,
    val data: T?
)
