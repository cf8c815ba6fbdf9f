// Stand-in for the com.cssy H5 SDK's IJSBridge: the calls an H5 task page makes to its host
// activity, with arguments as JSON text.
package com.cssy.h5sdk

import org.json.JSONObject

interface IJSBridge {
    fun showReward2H5(payloadJson: String?)
    fun showSimpleDialog(payloadJson: String?)
    fun showToast(payloadJson: String?)
    fun showLoading()
    fun hideLoading()
    fun downloadApp(payloadJson: String?)
    fun browseCount(payloadJson: String?)
    fun browseDuration(payloadJson: String?)
    fun contactService()
    fun reportBehavior(payloadJson: String?)
    fun getUserInfo(): JSONObject
    fun getCommonData(): JSONObject
    fun joinGroup(payloadJson: String?)
}
