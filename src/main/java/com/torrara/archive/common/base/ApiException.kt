package com.torrara.archive.common.base

/**
 * A request that the server answered with an error code.
 */
class ApiException(val code: Int, override val message: String) : Exception(message)
