package com.torrara.archive.data.api

/**
 * Log in with the device ids (empty when unknown) and the ad account id.
 */
data class LoginRequest(
    val oaid: String,
    val umid: String,
    val boxId: String,
    val adId: String
)
