package com.kg.k9win

import android.webkit.JavascriptInterface

/**
 * The page's JavaScript interface, registered as "AndroidBridge": hands each call on to
 * MainActivity on the UI thread.
 */
class AndroidBridge(private val activity: MainActivity) {

    @JavascriptInterface
    fun saveBase64Image(base64Image: String, mimeType: String) {
        activity.runOnUiThread { activity.saveBase64Image(base64Image, mimeType) }
    }

    @JavascriptInterface
    fun findLanguange(urlStr: String) {
        activity.runOnUiThread { activity.findLanguange(urlStr) }
    }
}
