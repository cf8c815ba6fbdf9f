package com.torrara.archive.data.model.remote.system

/**
 * System settings: the ad account, the download link and the ad rules for members and others.
 */
data class SystemInfoData(
    val ad: AdConfig? = null,
    val threeElementsDownloadUrl: String? = null,
    val userAdConfigMember: UserAdConfig? = null,
    val userAdConfigNormal: UserAdConfig? = null
)
