package com.torrara.archive.ad

import java.util.UUID

/**
 * 广告组ID：one id ties the ads watched for one unlock to the unlock request.
 */
object AdIdGenerator {

    fun generateIdForAdGroupId(): String = UUID.randomUUID().toString().replace("-", "")
}
