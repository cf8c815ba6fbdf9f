package com.torrara.archive.data.model.remote.user

/**
 * A role in the featured or ranking list.
 */
data class RecordsData(
    val id: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null,
    val bigImage: String? = null
)
