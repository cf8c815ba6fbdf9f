/*
 * Wraps one private preferences file, looked up again on each call. Writes use apply, so they
 * return before reaching disk. putObject and getObject go through the string methods, so objects
 * share the key space of plain strings.
 */
package com.torrara.archive.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Key-value storage in the "app_sp" SharedPreferences; objects are kept as Gson JSON.
 */
object SpUtil {
    private val gson = Gson()

    /**
     * getSharedPreferences returns a cached instance per file name, so repeating the lookup on
     * every access does not reload the file.
     */
    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences("app_sp", Context.MODE_PRIVATE)

    fun putInt(context: Context, key: String, value: Int) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        sp(context).edit().putInt(key, value).apply()
    }

    fun getInt(context: Context, key: String, default: Int): Int = sp(context).getInt(key, default)

    fun putLong(context: Context, key: String, value: Long) {
        sp(context).edit().putLong(key, value).apply()
    }

    fun getLong(context: Context, key: String, default: Long): Long = sp(context).getLong(key, default)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        sp(context).edit().putBoolean(key, value).apply()
    }

    fun getBoolean(context: Context, key: String, default: Boolean): Boolean =
        sp(context).getBoolean(key, default)

    /**
     * A null value removes the key, so a later getString returns the caller's default.
     */
    fun putString(context: Context, key: String, value: String?) {
        sp(context).edit().putString(key, value).apply()
    }

    fun getString(context: Context, key: String, default: String? = null): String? =
        sp(context).getString(key, default)

    /**
     * Maps both a missing key and a stored null to "".
     */
    fun getStringOrEmpty(context: Context, key: String): String = getString(context, key) ?: ""

    fun putObject(context: Context, key: String, value: Any) {
        putString(context, key, gson.toJson(value))
    }

    /** The object stored under [key] as [type], or null when there is none. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getObject(context: Context, key: String, type: Type): T =
        getString(context, key)?.let { gson.fromJson<T>(it, type) } as T
}
