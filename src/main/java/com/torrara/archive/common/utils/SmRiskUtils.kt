package com.torrara.archive.common.utils

import com.ishumei.smantifraud.SmAntiFraud

/** Hands the Shumei device id (box id) to a listener. */
class SmRiskUtils {
    private var listener: SmRiskListener? = null

    fun setSmRiskListener(listener: SmRiskListener) {
        this.listener = listener
    }

    /** Delivers the box id; it is "" while the SDK has not been created yet. */
    fun getBoxId() {
        listener?.getBoxId(SmAntiFraud.getDeviceId())
    }

    interface SmRiskListener {
        fun getBoxId(boxId: String)
    }
}
