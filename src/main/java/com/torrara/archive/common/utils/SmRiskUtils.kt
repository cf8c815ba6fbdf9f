package com.torrara.archive.common.utils

import com.ishumei.smantifraud.SmAntiFraud

/** Hands the Shumei device id (box id) to a listener. */
class SmRiskUtils {
    private var listener: SmRiskListence? = null

    fun setSmRiskListence(listener: SmRiskListence) {
        this.listener = listener
    }

    /** Delivers the box id; it is "" while the SDK has not been created yet. */
    fun getBoxId() {
        listener?.getBoxId(SmAntiFraud.getDeviceId())
    }

    interface SmRiskListence {
        fun getBoxId(boxId: String)
    }
}
