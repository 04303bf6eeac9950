package com.kg.k9win

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import com.android.volley.NetworkDispatcher
import com.kg.k9win.stubs.StandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The URL the screen is expected to load, e.g. lang "np" gives
     * <httpUri>/np/index.php?currency=NPR&lang=np&created=ok&secretToken=<keys>.
     */
    private fun siteUrl(login: Intent, lang: String) = login.getStringExtra("httpUri") + "/$lang/" +
            GlobalVariable().web_urlnp + lang + "&created=ok&secretToken=" + login.getStringExtra("keys")

    private fun webOf(main: MainActivity) = shadowOf(main.findViewById<WebView>(R.id.webView))

    /**
     * One MotionEvent at view-local x and y; down time and event time are the same instant, since
     * only the positions matter to the checks.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    private fun menuButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<Button>(id)

    @Test
    fun loadsTheSiteWithTheTokenOrTheSavedSessionAndOpensNewTabHostsOutside() {
        val login = guestLogin()
        val main = Robolectric.buildActivity(MainActivity::class.java, login).setup().get()
        assertEquals(siteUrl(login, "np"), webOf(main).lastLoadedUrl)

        // After recreate the WebView must be set up again: JavaScript on, AndroidBridge registered
        // and both listeners in place.
        val recreated = Robolectric.buildActivity(MainActivity::class.java, login).setup().recreate().get()
        assertTrue(recreated.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled)
        assertTrue(webOf(recreated).getJavascriptInterface("AndroidBridge") is AndroidBridge)
        assertNotNull(webOf(recreated).webViewClient)
        assertNotNull(webOf(recreated).downloadListener)

        // With an Intent carrying no extras the screen falls back to the saved session, still the
        // np path and the same token.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get()
        val saved = webOf(restarted).lastLoadedUrl
        assertTrue(saved.startsWith(login.getStringExtra("httpUri") + "/np/"))
        assertTrue(saved.endsWith("secretToken=" + login.getStringExtra("keys")))

        val web = main.findViewById<WebView>(R.id.webView)
        // t.me is in the new_tab list, so it leaves the app as an ACTION_VIEW intent; a URL on the
        // site loads in the WebView and starts nothing.
        webOf(main).webViewClient.shouldOverrideUrlLoading(web, "https://t.me/k9win")
        val outside = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals(Uri.parse("https://t.me/k9win"), outside.data)
        val inside = StandIn.siteOf("NPR") + "/games"
        webOf(main).webViewClient.shouldOverrideUrlLoading(web, inside)
        assertEquals(inside, webOf(main).lastLoadedUrl)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun loginElsewhereOrThirtyDaysEndTheSession() {
        val landing = readyLanding()
        val login = guestLogin(landing)
        val controller = Robolectric.buildActivity(MainActivity::class.java, login).create()
        val main = controller.get()
        var checks = 0
        // The listener is added before start, so every finished request, including the first
        // credit check, is counted.
        main.requestQueue.addRequestFinishedListener<Any> { checks++ }
        controller.start().postCreate(null).resume().visible()
        waitUntil { checks == 1 }
        // Counts live Volley dispatcher threads, so the count after the broken answers must equal
        // the one before.
        val dispatchers = { Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive } }
        val threads = dispatchers()
        try {
            // An empty body and an HTML error page, each given to one credit check after ten
            // seconds of the app's clock, must neither end the session nor change the dispatcher
            // count.
            for ((i, body) in listOf("", "<html>Server error</html>").withIndex()) {
                StandIn.brokenAnswer = "creadit_submitter" to body
                passSeconds(10)
                waitUntil { checks == 2 + i }
            }
        } finally {
            StandIn.brokenAnswer = null
        }
        assertFalse(main.isFinishing)
        assertEquals(threads, dispatchers())
        val account = landing.getPreferences(Context.MODE_PRIVATE)
        StandIn.answer("login_submitter", mapOf("username" to account.getString("username", "")!!,
            "password" to landing.md5(account.getString("password", "")!!)))
        passSeconds(10)
        assertEquals(LandingActivity::class.java.name, nextStarted(main).component!!.className)
        val session = main.getSharedPreferences("my_prefs", Context.MODE_PRIVATE)
        assertEquals("", session.getString("shareSid", null))

        // 31L * 24 * 3600 * 1000 = 2,678,400,000 ms, beyond Int, hence the Long; a login_time that
        // old sends a new screen straight to LandingActivity and removes the key.
        session.edit().putLong("login_time", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit()
        val old = Robolectric.buildActivity(MainActivity::class.java, login).setup().get()
        assertEquals(LandingActivity::class.java.name, shadowOf(old).nextStartedActivity.component!!.className)
        assertFalse(session.contains("login_time"))
    }

    @Test
    fun floatingButtonMenuLogsOutGoesHomeAndCloses() {
        val login = guestLogin()
        val main = Robolectric.buildActivity(MainActivity::class.java, login).setup().get()
        val fab = main.findViewById<View>(R.id.fab)
        // Ending 80 px right and 110 px down counts as a drag, so no menu dialog opens.
        touch(fab, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(fab, MotionEvent.ACTION_UP, 90f, 120f)
        assertNull(ShadowDialog.getLatestDialog())

        // Moving only 2 px and 1 px counts as a tap and opens the menu.
        touch(fab, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(fab, MotionEvent.ACTION_UP, 12f, 11f)
        // Home must reload the site URL even after the WebView moved elsewhere, and close the
        // menu.
        main.findViewById<WebView>(R.id.webView).loadUrl("about:blank")
        menuButton(R.id.btnHome).performClick()
        assertEquals(siteUrl(login, "np"), webOf(main).lastLoadedUrl)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        fab.performClick()
        menuButton(R.id.btnClose).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        fab.performClick()
        // Logout returns to LandingActivity and leaves shareKeys as "".
        menuButton(R.id.btnLogout).performClick()
        assertEquals(LandingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("", main.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("shareKeys", null))
    }

    @Test
    fun pageBridgeSavesImagesAndSwitchesTheSiteLanguage() {
        val login = guestLogin()
        val main = Robolectric.buildActivity(MainActivity::class.java, login).setup().get()
        val bridge = webOf(main).getJavascriptInterface("AndroidBridge") as AndroidBridge
        val image = byteArrayOf(1, 2, 3, 4, 5)
        // The data-URL prefix is dropped and the decoded bytes must be the only file in the public
        // Pictures folder, named image_ with a .png ending.
        bridge.saveBase64Image("data:image/png;base64," + Base64.encodeToString(image, Base64.NO_WRAP), "image/png")
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!.single()
        assertTrue(saved.name.startsWith("image_") && saved.name.endsWith(".png"))
        assertArrayEquals(image, saved.readBytes())

        // A site URL ending in /en switches the language, so btnBacks is expected to load siteUrl
        // with "en".
        bridge.findLanguange(StandIn.siteOf("NPR") + "/en")
        main.findViewById<View>(R.id.fab).performClick()
        menuButton(R.id.btnBacks).performClick()
        assertEquals(siteUrl(login, "en"), webOf(main).lastLoadedUrl)
    }

    @Test
    fun downloadsGoToTheDownloadManagerAndThePagesAlertsAndFileChooserWork() {
        val main = Robolectric.buildActivity(MainActivity::class.java, guestLogin()).setup().get()
        val web = main.findViewById<WebView>(R.id.webView)
        val file = StandIn.siteOf("NPR") + "/files/report.pdf"
        // Of the two starts, the blob: one is expected not to reach DownloadManager, so the count
        // is 1.
        webOf(main).downloadListener.onDownloadStart("blob:" + file, "agent", "", "application/pdf", 10)
        webOf(main).downloadListener.onDownloadStart(file, "agent", "", "application/pdf", 10)
        val downloads = shadowOf(main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)

        var confirmed = false
        val result = JsResult(object : JsResult.ResultReceiver {
            override fun onJsResultComplete(result: JsResult) { confirmed = true }
        })
        // The alert shows a dialog, and the JsResult is expected to be confirmed already.
        webOf(main).webChromeClient.onJsAlert(web, file, "Saved", result)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(confirmed)

        val chooser = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        // The intent that createIntent returns is expected to be started for a result.
        webOf(main).webChromeClient.onShowFileChooser(web, ValueCallback<Array<Uri>> { }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = chooser
        })
        assertEquals(chooser, shadowOf(main).nextStartedActivityForResult.intent)
    }
}
