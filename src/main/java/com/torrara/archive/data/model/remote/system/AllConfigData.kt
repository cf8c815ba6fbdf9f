package com.torrara.archive.data.model.remote.system

import com.torrara.archive.data.model.remote.ad.AdData

/**
 * Answer of system/loadAllConfiguration.
 */
data class AllConfigData(
    val sys: SystemInfoData? = null,
    val advertisement: AdData? = null
)
