package com.torrara.archive.data.model.remote

/**
 * One page of a list; total counts every record, and current is the page's number (from 1), when
 * the server sends it.
 */
data class PageData<T>(
    val records: List<T> = emptyList(),
    val total: Int = 0,
    val current: Int? = null
)
