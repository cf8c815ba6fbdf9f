package com.torrara.archive.data.api

/**
 * A new own role; gender 0 is male and 1 female, as AIDetailsData.gender.
 */
data class CustomRoleCreateRequest(
    val name: String,
    val gender: Int,
    val description: String
)
