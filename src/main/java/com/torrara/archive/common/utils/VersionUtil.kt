/*
 * Reads the installed package info on each call. getVersionCode returns the full long version
 * code, including the major part on platforms that have one.
 */
package com.torrara.archive.common.utils

import androidx.core.content.pm.PackageInfoCompat
import com.torrara.archive.App

/** The app's version from its installed package. */
object VersionUtil {
    private fun info() = App.instance.packageManager.getPackageInfo(App.instance.packageName, 0)

    fun getVersionCode(): Long = PackageInfoCompat.getLongVersionCode(info())

    fun getVersionName(): String? = info().versionName
}
