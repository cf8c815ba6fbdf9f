/*
 * Reports the exposure of each shown ad to AdRepository. Nothing is published back on success.
 */
package com.torrara.archive.viewmodel.ads

import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.data.repository.AdRepository

/**
 * 广告上报：the ad delegates report each ad shown here.
 */
class AdsViewModel : BaseViewModel() {

    private val adRepository by lazy { AdRepository() }

    /**
     * 广告曝光上报
     */
    fun adExposure(adTrigger: String, adGroupId: String, adEcpmInfo: AdEcpmInfo?) {
        // A null adEcpmInfo sends an empty ecpm; a failure only sets errorState.
        launchRequest(
            block = {
                adRepository.contentAiAdExposureDetailAdd(adTrigger, adGroupId, adEcpmInfo?.ecpm ?: "")
            },
            onError = { errorMsg ->
                errorState.value = errorMsg
            }
        )
    }
}
