// Stand-in for Android_CN_OAID's IGetter (com.github.gzuliyujiang.oaid): the callback of
// DeviceID.getOAID.
package com.github.gzuliyujiang.oaid

interface IGetter {
    fun onOAIDGetComplete(result: String?)
    fun onOAIDGetError(error: Exception?)
}
