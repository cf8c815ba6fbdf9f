package com.torrara.archive.common.utils

import com.torrara.archive.config.AppDataManager

/**
 * Intimacy stages from AppDataManager's intimacy config, in the config's (ascending) order.
 */
object IntimacyConfigUtil {
    private fun stages() = AppDataManager.getIntimacyConfigData()?.stages.orEmpty()

    /** Index of the stage reached at [intimacy]: the last whose threshold it meets, else 0. */
    fun getCurrentStageLevel(intimacy: Int): Int =
        stages().indexOfLast { (it?.threshold ?: 0) <= intimacy }.coerceAtLeast(0)

    /** The stage reached at [intimacy]. */
    fun getIntimacyConfig(intimacy: Int) = stages().getOrNull(getCurrentStageLevel(intimacy))

    /** The stage after the one reached, or the last stage once that is reached. */
    fun getNextStage(intimacy: Int) = stages().let { it.getOrNull(getCurrentStageLevel(intimacy) + 1) ?: it.lastOrNull() }
}
