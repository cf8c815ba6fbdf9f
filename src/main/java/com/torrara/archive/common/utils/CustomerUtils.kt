package com.torrara.archive.common.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.torrara.archive.R

object CustomerUtils {
    /** Opens the online customer-service page (string customer_service_url) in the browser. */
    fun onLineCustomer(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.customer_service_url))))
    }
}
