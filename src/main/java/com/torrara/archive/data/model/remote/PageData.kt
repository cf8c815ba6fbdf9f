package com.torrara.archive.data.model.remote

/**
 * One page of a list; total counts every record.
 */
data class PageData<T>(
    val records: List<T> = emptyList(),
    val total: Int = 0
)
