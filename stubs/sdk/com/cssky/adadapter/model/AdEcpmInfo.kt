// Stand-in for the com.cssky ad SDK's AdEcpmInfo: which network and slot served an ad, and its eCPM.
package com.cssky.adadapter.model

data class AdEcpmInfo(val sdkName: String, val slotId: String, val ecpm: String)
