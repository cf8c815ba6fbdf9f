package com.torrara.archive.data.api

/**
 * Feedback on roles, scenes and the hall of fame.
 */
data class UserFeedbackRequest(
    val people: String,
    val scene: String,
    val halloffame: String
)
