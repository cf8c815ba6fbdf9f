/*
 * Carries nine string fields, posted as the JSON body of behaviorAdd in BehaviorApiService.
 */
package com.torrara.archive.data.api

data class BehaviorAddRequest(
    val triggerPoint: String,
    val behaviorModule: String,
    val behaviorType: String,
    val behaviorTarget: String,
    val behaviorTargetType: String,
    val contentName: String,
    val contentDetail: String,
    val referer: String,
    val behaviorDetail: String
)
