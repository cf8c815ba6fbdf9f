/*
 * Groups a story role id with an actor type and actor AI id.
 */
package com.torrara.archive.data.api

data class BindingsItem(
    val storyRoleId: String,
    val actorType: String,
    val actorAiId: String
)
