/*
 * Hosts a full-screen WebView that loads a start URL built from intent extras or saved
 * preferences, a currency-based path and a language code, and checks the login with a server poll
 * every ten seconds while the screen is in the foreground. attachBaseContext reads the language
 * before onCreate runs. onCreate then sets up the window, a main-thread Handler and a Volley
 * queue, makes the floating button draggable and has it open a logout/home/back dialog, and
 * finally calls loadWebview. Session values (user, session, keys, URL, newtab list) live in the
 * "my_prefs" SharedPreferences; saveSession writes them, and logout and a failed poll blank them.
 * WebView file-chooser callbacks are parked in fields until onActivityResult answers them.
 */
package com.kg.k9win

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.kg.k9win.adapter.MyPreference
import com.kg.k9win.adapter.WrapperLanguage

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.HashMap

class MainActivity : AppCompatActivity(), View.OnTouchListener {

    /**
     * dX/dY hold the offset from the finger's raw screen position to the button's position at
     * ACTION_DOWN, so a move keeps that offset; downRawX/downRawY let ACTION_UP tell a tap from a
     * drag.
     */
    private var dX = 0f
    private var dY = 0f
    private var downRawX = 0f
    private var downRawY = 0f

    /**
     * Single-Uri chooser callback, used only on the pre-Lollipop branch of onActivityResult under
     * FILECHOOSER_RESULTCODE; it is cleared after one answer.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null

    /**
     * mainHandler and requestQueue are assigned in onCreate and myPreference in attachBaseContext;
     * touching any of them before then throws UninitializedPropertyAccessException.
     */
    lateinit var mainHandler: Handler
    lateinit var myPreference: MyPreference
    lateinit var requestQueue: RequestQueue

    /**
     * Pending WebView file-chooser callback from onShowFileChooser, answered and nulled in
     * onActivityResult; it is null whenever no chooser is open.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Current language code: seeded from MyPreference in attachBaseContext, changed by
     * findLanguange, and used both for the URL path and for the locale of dialog texts.
     */
    var langs: String = ""
    val REQUEST_SELECT_FILE: Int = 100
    private val FILECHOOSER_RESULTCODE = 1

    /**
     * The task re-posts itself 10,000 ms after each run, so one post from onResume starts an
     * endless ten-second poll until onPause removes it.
     */
    private val sessionCheckTask = object : Runnable {
        override fun run() {
            logoutTimer()
            mainHandler.postDelayed(this, 10000)
        }
    }

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Session cookies are dropped before any page loads; hideStatusBar calls
        // requestWindowFeature, which Android only accepts before setContentView.
        clearWb()
        hideStatusBar()
        setFullScreen()
        setContentView(R.layout.activity_main)
        // The handler must exist before onResume posts sessionCheckTask, which happens right after
        // onCreate returns.
        mainHandler = Handler(Looper.getMainLooper())
        requestQueue = Volley.newRequestQueue(this)
        // The touch listener consumes every event, so the click listener only fires through the
        // performClick call that onTouch makes for short taps.
        findViewById<FloatingActionButton>(R.id.fab).setOnTouchListener(this)
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            alertDialogLogout()
        }
        // The saved bundle is passed on so a recreated activity skips loadUrl and keeps the
        // history restored in onRestoreInstanceState.
        loadWebview(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        setFullScreen()
        // The first check runs at once, then every ten seconds; the 30-day expiry is checked on
        // every resume.
        mainHandler.post(sessionCheckTask)
        detectAutoLogout()
    }

    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(sessionCheckTask)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the queue halts Volley's dispatch threads, so queued poll requests are not sent
        // after the activity is gone.
        requestQueue.stop()
    }

    /**
     * Expiry is the stored login time plus 30 calendar days: a login at noon on day 10 expires at
     * noon on day 40. On expiry, every key in "my_prefs" is cleared, not just the session fields.
     * A stored value of 0 (the default when the key is absent) skips the check.
     */
    private fun detectAutoLogout() {
        val prefs = getSharedPreferences("my_prefs", Context.MODE_PRIVATE)
        val loginTime = prefs.getLong("login_time", 0L)

        if (loginTime == 0L) return

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = loginTime
        calendar.add(Calendar.DAY_OF_YEAR, 30)

        val now = System.currentTimeMillis()
        if (now >= calendar.timeInMillis) {
            prefs.edit().clear().apply()
            val intent = Intent(this, LandingActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Sends web_id, user_id and session_id by POST and parses the reply as UserEntity.DataLogout;
     * any code other than "1" ends the session. A reply that is not valid JSON gives null and
     * changes nothing, and network errors are only logged.
     */
    fun logoutTimer() {
        val sr: StringRequest = object : StringRequest(
            Method.POST, "https://203.0.113.70/index.php?page=creadit_submitter",
            { response ->
                if (response != null) {
                    val gson = Gson()
                    val dataSuccess = try {
                        gson.fromJson(response, UserEntity.DataLogout::class.java)
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                    if (dataSuccess != null && dataSuccess.code != "1") {
                        val intent = Intent(this, LandingActivity::class.java)
                        startActivity(intent)
                        finish()
                        // finish() does not stop this block, so the session fields are still
                        // blanked after the landing screen is started.
                        saveSession("","","","","")
                    }
                }
            },
            { error ->
                Log.d("888", "logoutTimer" + error.message)
            }
        ) {
            // Volley calls this when it builds the request body, so intent extras and preferences
            // are read at send time, not when the request is queued.
            override fun getParams(): MutableMap<String, String?>? {
                val globalVariable = GlobalVariable()
                val web_id = globalVariable.gweb_id
                // The string template turns a missing extra into the text "null", which is why the
                // code compares with "null". Preferences are read only when both extras are
                // missing; if only one is present, the other is sent as "null".
                var user_id = "${intent.getStringExtra("userid")}"
                var session_id = "${intent.getStringExtra("sessid")}"
                if (user_id == "null" && session_id == "null") {
                    val prefs: SharedPreferences =
                        getSharedPreferences("my_prefs", Context.MODE_PRIVATE)
                    user_id = "${prefs.getString("shareUid", "")}"
                    session_id = "${prefs.getString("shareSid", "")}"
                }
                val map: MutableMap<String, String?> = HashMap()
                map["web_id"] = web_id
                map["user_id"] = user_id
                map["session_id"] = session_id

                return map
            }
        }

        requestQueue.add(sr)
    }

    /**
     * Each chooser callback is answered exactly once and then nulled, so the page can open the
     * chooser again. parseResult gives null on cancel. On the pre-Lollipop branch, any other
     * request code shows the upload-failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) return
                uploadMessage!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        intent
                    )
                )
                uploadMessage = null
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == this.mUploadMessage) {
                    return
                }
                // A cancelled pick, or one that returns no Intent, answers the page with null.
                val result = if (intent == null || resultCode != RESULT_OK) null else intent.getData()
                mUploadMessage!!.onReceiveValue(result)
                mUploadMessage = null
            } else
                Toast.makeText(this, "Failed to Upload Image", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Every exit path (logout, failed poll, expiry) goes through this override, so all of them use
     * the slide animation.
     */
    override fun finish() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        super.finish()
    }

    /**
     * Runs before onCreate, so myPreference and langs are ready for all later code; the !! means a
     * null stored language throws here and the activity cannot start.
     */
    override fun attachBaseContext(newBase: Context?) {
        myPreference = MyPreference(newBase!!)
        langs = myPreference.getLanguage()!!
        super.attachBaseContext(WrapperLanguage.wrap(newBase, langs))
    }

    /**
     * Saves the WebView's back/forward history; onRestoreInstanceState puts it back, and
     * loadWebview skips loadUrl when a bundle is present.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<WebView>(R.id.webView).saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        findViewById<WebView>(R.id.webView).restoreState(savedInstanceState)
    }

    /**
     * Passes "hello"="99" to LandingActivity and blanks the five session fields; login_time and
     * the language stay stored.
     */
    fun logout() {
        var intent: Intent = Intent(this, LandingActivity::class.java)
        intent.putExtra("hello", "99")
        startActivity(intent)
        finish()
        saveSession("","","","","")
    }

    /**
     * Blank strings are how callers clear a session; apply() writes asynchronously. After
     * clearing, getParams falls back to these empty values when the extras are missing.
     */
    fun saveSession(uid: String, sid: String, keys: String, httpU: String,newtab:String) {
        val prefs = getSharedPreferences("my_prefs", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("shareUid", uid)
        editor.putString("shareSid", sid)
        editor.putString("shareKeys", keys)
        editor.putString("shareHttpUri", httpU)
        editor.putString("shareNewtab", newtab)
        editor.apply()
    }

    private fun clearWb() {
        CookieManager.getInstance().removeSessionCookie()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = motionEvent.rawX
                downRawY = motionEvent.rawY
                dX = view.x - downRawX
                dY = view.y - downRawY
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val viewWidth = view.width
                val viewHeight = view.height
                val viewParent = view.parent as View
                val parentWidth = viewParent.width
                val parentHeight = viewParent.height
                var newX: Float = motionEvent.rawX + dX
                newX = Math.max(params.leftMargin.toFloat(), newX)
                newX = Math.min(
                    (parentWidth - viewWidth - params.rightMargin).toFloat(), newX
                )
                var newY: Float = motionEvent.rawY + dY
                newY = Math.max(params.topMargin.toFloat(), newY)
                newY = Math.min(
                    (parentHeight - viewHeight - params.bottomMargin).toFloat(), newY
                )
                // A zero-length animation moves the button at once on every move event.
                view.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start()
                return true
            }
            MotionEvent.ACTION_UP -> {
                val upRawX = motionEvent.rawX
                val upRawY = motionEvent.rawY
                val upDX = upRawX - downRawX
                val upDY = upRawY - downRawY
                setFullScreen()
                // Movement under 10 px on both axes counts as a tap (for example 4 px and 3 px),
                // and the result of performClick is returned. Anything larger is a drag and is
                // consumed.
                return if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) { // A click
                    findViewById<FloatingActionButton>(R.id.fab).performClick()
                } else { // A drag
                    true
                }
            }
            else -> {}
        }
        // Other actions, such as ACTION_CANCEL, fall through to the activity's default touch
        // handling.
        return super.onTouchEvent(motionEvent)
    }

    /**
     * Holds the value of langs from before the last findLanguange call; the dialog's Back button
     * compares the two to decide between going back in history and reloading.
     */
    var oldLang: String = ""
    /**
     * Matches the URL's last path segment to a language code, with "/mm" mapping to "my" and "/bn"
     * to "bn-rBD". With no match, langs is unchanged but is still saved, and oldLang then equals
     * langs.
     */
    fun findLanguange(urlStr: String) {
        oldLang = langs
        if (urlStr.endsWith("/en")) {
            langs = "en"
        } else if (urlStr.endsWith("/cn")) {
            langs = "cn"
        } else if (urlStr.endsWith("/kh")) {
            langs = "kh"
        } else if (urlStr.endsWith("/kr")) {
            langs = "kr"
        } else if (urlStr.endsWith("/ma")) {
            langs = "ma"
        } else if (urlStr.endsWith("/th")) {
            langs = "th"
        } else if (urlStr.endsWith("/vn")) {
            langs = "vn"
        } else if (urlStr.endsWith("/id")) {
            langs = "id"
        } else if (urlStr.endsWith("/mm")) {
            langs = "my"
        } else if (urlStr.endsWith("/bn")) {
            langs = "bn-rBD"
        }

        myPreference.setLanguage(langs)
    }

    /**
     * Takes the text after "base64," as the image data and uses the part of the MIME type after
     * "/" as the extension, so "image/png" gives image_<millis>.png in the public Pictures folder.
     * Decode or write errors are caught and shown in a toast.
     */
    fun saveBase64Image(base64Image: String, mimeType: String) {
        try {
            val imageData = base64Image.substringAfter("base64,", "")
            val decodedBytes = Base64.decode(imageData, Base64.DEFAULT)

            val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (!directory.exists()) {
                directory.mkdirs()
            }

            val fileName = "image_${System.currentTimeMillis()}.${mimeType.substringAfter("/")}"
            val file = File(directory, fileName)

            FileOutputStream(file).use { fos ->
                fos.write(decodedBytes)
            }

            // Notify gallery
            MediaScannerConnection.scanFile(
                applicationContext,
                arrayOf(file.absolutePath),
                null,
                null
            )

            Toast.makeText(applicationContext, "Image saved: $fileName", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Image save failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebview(savedInstanceState: Bundle? = null) {
        var globalVariable = GlobalVariable()
        var web_url = "${intent.getStringExtra("httpUri")}"
        var currency = "${intent.getStringExtra("currency")}"

        var currencyPath = when (currency) {
            "USD" -> globalVariable.web_urlkh
            "KRW" -> globalVariable.web_urlkr
            "MYR" -> globalVariable.web_urlid
            "SGD" -> globalVariable.web_urlid
            "MMK" -> globalVariable.web_urlmy
            "THB" -> globalVariable.web_urlth
            "IDR" -> globalVariable.web_urlid
            "NPR" -> globalVariable.web_urlnp
            "INR" -> globalVariable.web_urlind
            "VND" -> globalVariable.web_urlvn
            else -> globalVariable.web_urlkh
        }

        if (web_url.indexOf("k9winind") >= 0) {
            currencyPath = globalVariable.web_urlind
        }
        // Shared with the WebViewClient below: while true, resource loads show the spinner; a new
        // navigation sets it back to true.
        var jsReload = true
        var checkNetwork = ConnectionDetector()
        if (checkNetwork.isConnected(this)) {
            var keys: String = ""
            var newtab: String = ""
            var created: String = ""
            keys = "${intent.getStringExtra("keys")}"
            newtab = "${intent.getStringExtra("newtab")}"
            created = "${intent.getStringExtra("created")}"
            // Saved session values are used only when both the keys and URL extras are missing;
            // newtab then comes from preferences as well.
            if (keys == "null" && web_url == "null") {
                var prefs: SharedPreferences = getSharedPreferences("my_prefs", MODE_PRIVATE)
                keys = "${prefs.getString("shareKeys", "")}"
                web_url = "${prefs.getString("shareHttpUri", "")}"
                newtab = "${prefs.getString("shareNewtab", "")}"
            }
            if (findViewById<WebView>(R.id.webView) != null) {
                var webSetting = findViewById<WebView>(R.id.webView).settings
                // JavaScript is enabled and an AndroidBridge instance is exposed to page scripts
                // under the name "AndroidBridge".
                webSetting.javaScriptEnabled = true
                findViewById<WebView>(R.id.webView).addJavascriptInterface(
                    AndroidBridge(this),
                    "AndroidBridge"
                )

                webSetting.allowFileAccess = true
                webSetting.domStorageEnabled = true
                webSetting.setSupportZoom(true)
                webSetting.builtInZoomControls = true
                webSetting.displayZoomControls = false
                webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                findViewById<WebView>(R.id.webView)
                    .setBackgroundColor(Color.parseColor("#121E2C"))

                // blob: and data: URLs are ignored here. Other downloads go to DownloadManager
                // with the WebView's cookies and user agent, so the server sees the same session,
                // and are saved to public Downloads under the name guessFileName derives.
                findViewById<WebView>(R.id.webView).setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                    if (url.startsWith("blob:")) {
                        return@DownloadListener
                    }

                    if (url.startsWith("data:")) {
                        return@DownloadListener
                    } else {
                        try {
                            val request = DownloadManager.Request(Uri.parse(url))
                            request.setMimeType(mimetype)
                            val cookieManager = CookieManager.getInstance()
                            val cookies = cookieManager.getCookie(url)
                            request.addRequestHeader("cookie", cookies)
                            request.addRequestHeader("User-Agent", userAgent)
                            request.setDescription("Downloading file...")
                            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
                            request.allowScanningByMediaScanner()
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype))

                            val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                            downloadManager.enqueue(request)
                            Toast.makeText(applicationContext, "Downloading File...", Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(applicationContext, "Download failed: ${e.message}", Toast.LENGTH_LONG).show()
                        }
                    }
                })


                findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
                    // Each resource load while jsReload is true shows the spinner and posts a hide
                    // after 2 s that also clears jsReload; many loads post many hides. The
                    // no-argument Handler uses the calling thread's looper.
                    override fun onLoadResource(view: WebView?, url: String?) {
                        super.onLoadResource(view, url)
                        if (jsReload) {
                            findViewById<ProgressBar>(R.id.proLoading).visibility = View.VISIBLE
                            val handler = Handler()
                            handler.postDelayed({
                                findViewById<ProgressBar>(R.id.proLoading).visibility = View.GONE
                                jsReload = false
                            }, 2000)
                        }
                    }

                    // newtab is a "##"-separated list of host fragments. A link whose host
                    // contains any of them, ignoring case, opens through ACTION_VIEW outside the
                    // app; every other link loads in this WebView. Returning true means the
                    // WebView never loads the link on its own.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String?
                    ): Boolean {
                        jsReload = true
                        if (ConnectionDetector().isConnected(this@MainActivity)) {
                            var urls = newtab.split("##")
                            var host = Uri.parse(url).host
                            var loadHere = true
                            if (host != null) {
                                if (urls.any {
                                        host.contains(
                                            it,
                                            ignoreCase = true
                                        )
                                    }) {
                                    var intent = Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                            url
                                        )
                                    )
                                    startActivity(intent)
                                    loadHere = false
                                }
                            }
                            if (loadHere && view != null) {
                                view.loadUrl(url.toString())
                            }
                        } else {
                            showMessage("1")
                        }
                        return true
                    }

                    override fun onPageStarted(
                        view: WebView?,
                        url: String?,
                        favicon: Bitmap?
                    ) {
                        super.onPageStarted(view, url, favicon)
                        findViewById<ProgressBar>(R.id.proLoading).visibility = View.VISIBLE
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        findViewById<ProgressBar>(R.id.proLoading).visibility = View.GONE
                    }
                }

                findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
                    var invoke: HashMap<String, Boolean> = HashMap()
                    // The native dialog is shown and the JsResult is confirmed at once, so the
                    // page's script continues without waiting for OK.
                    override fun onJsAlert(
                        view: WebView?,
                        url: String?,
                        message: String?,
                        result: JsResult?
                    ): Boolean {
                        var context: Context = view!!.context
                        val dialog =
                            AlertDialog.Builder(context)
                                .setTitle("").setMessage(message)
                                .setPositiveButton(
                                    "OK"
                                ) { _, _ ->
                                }
                                .create()
                        dialog.show()
                        result!!.confirm()
                        return true
                    }

                    // A still-pending callback is answered with null before the new one is stored,
                    // so the page is not left waiting. If no app can handle the chooser Intent,
                    // the callback is dropped and false is returned.
                    override fun onShowFileChooser(
                        webView: WebView?,
                        filePathCallback: ValueCallback<Array<Uri>>?,
                        fileChooserParams: FileChooserParams
                    ): Boolean {
                        if (uploadMessage != null) {
                            uploadMessage!!.onReceiveValue(null)
                            uploadMessage = null
                        }
                        uploadMessage = filePathCallback
                        var intent: Intent? = null
                        intent = fileChooserParams.createIntent()
                        try {
                            startActivityForResult(intent, REQUEST_SELECT_FILE)
                        } catch (e: ActivityNotFoundException) {
                            uploadMessage = null
                            Toast.makeText(
                                this@MainActivity,
                                "Cannot Open File Chooser",
                                Toast.LENGTH_SHORT
                            ).show()
                            return false
                        }
                        return true
                    }

                    // Not an override; it fills mUploadMessage, which onActivityResult answers
                    // under FILECHOOSER_RESULTCODE.
                    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String = "*/*") {
                        mUploadMessage = uploadMsg
                        val i = Intent(Intent.ACTION_GET_CONTENT)
                        i.addCategory(Intent.CATEGORY_OPENABLE)
                        i.type = acceptType
                        startActivityForResult(
                            Intent.createChooser(i, "File Chooser"),
                            FILECHOOSER_RESULTCODE
                        )

                    }

                }
                // Maps the stored language code to the code used at the end of the URL, for
                // example "my"→"mm" and "ma"→"my"; codes not listed pass through unchanged.
                var langShow = ""
                when (langs) {
                    "my" -> langShow= "mm"
                    "sge" -> langShow= "en"
                    "hi" -> langShow= "en"
                    "be" -> langShow= "hi"
                    "en" -> langShow= "en"
                    "ms" -> langShow= "cn"
                    "sg" -> langShow= "cn"
                    "in" -> langShow= "id"
                    "ne" -> langShow= "en"
                    "ma" -> langShow= "my"
                    "fil" -> langShow= "ph"
                    else -> langShow = langs
                }
                var langsPath = ""
                // The language segment is added only when both the URL and keys are non-empty; a
                // missing extra is the text "null", which counts as non-empty.
                if (web_url.length > 0 && keys.length > 0) {
                    langsPath =  "/${langs}/"
                }
                // The URL is start URL + optional "/lang/" + currency path + language code + the
                // created and secretToken query parts. It loads only on a fresh start or a call
                // without a bundle, such as the dialog's Home and Back buttons.
                if (savedInstanceState == null) findViewById<WebView>(R.id.webView).loadUrl("$web_url" + langsPath + "$currencyPath" + langShow +  "&created=$created&secretToken=$keys")
            }
        } else {
            showMessage("1")
        }
    }

    /**
     * Texts come from resources wrapped in the stored language. Code "1" is the no-internet
     * message; any other code gives a generic dialog.
     */
    fun showMessage(msg: String) {
        val language = myPreference.getLanguage()
        var resources = WrapperLanguage.wrap(this, language!!).resources
        if (msg == "1") {
            val title: String = resources.getString(R.string.No_internet_connection)
            val content: String = resources.getString(R.string.Please_turn_on_your_internet)
            val back: String = resources.getString(R.string.Cancel)
            alertDialog(title, content, back)
        } else {
            var maintenance: String = resources.getString(R.string.Cancel)
            alertDialog("Defualt!", "Defualt", maintenance)
        }
    }

    /**
     * The window is a fixed 700×600 px with a transparent background so the custom layout's own
     * shape shows. Cancel and back-cancel restore immersive mode; the close button only dismisses.
     */
    private fun alertDialog(title: String, msg: String, strCancel: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        val dialog = builder.show()
        dialog.window!!.setLayout(700, 600)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<TextView>(R.id.tvContent).text = msg
        view.findViewById<Button>(R.id.btnCancel).text = strCancel
        view.findViewById<Button>(R.id.btnCloseInternet).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
            setFullScreen()
        }
        dialog.setOnCancelListener {
            setFullScreen()
        }
    }

   /**
    * Home reloads the start URL. Back goes back in history when the language hasn't changed since
    * the last findLanguange call; otherwise it reloads so the URL picks up the new language. Back
    * leaves the dialog open.
    */
   private fun alertDialogLogout() {


        var resources = WrapperLanguage.wrap(this, langs).resources

        val view = LayoutInflater.from(this).inflate(R.layout.alert_msglogout, null)
        val builder = AlertDialog.Builder(this)

       view.findViewById<Button>(R.id.btnLogout).text = resources.getString(R.string.Logout)
       view.findViewById<Button>(R.id.btnHome).text = resources.getString(R.string.Home)
       view.findViewById<Button>(R.id.btnBacks).text = resources.getString(R.string.Back)
       view.findViewById<TextView>(R.id.tvMsgTitle).text = resources.getString(R.string.Easy_ways)
       view.findViewById<TextView>(R.id.tvMsgContent).text = resources.getString(R.string.What_your_choice)

        builder.setView(view)
        val dialog = builder.show()
        dialog.window!!.setLayout(850, 600)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.findViewById<Button>(R.id.btnHome).setOnClickListener {
            loadWebview()
            setFullScreen()
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.btnLogout).setOnClickListener {
            logout()
        }
        view.findViewById<Button>(R.id.btnBacks).setOnClickListener {
            setFullScreen()
            if (oldLang == langs)
                goBack()
            else
                loadWebview()
        }
        view.findViewById<Button>(R.id.btnClose).setOnClickListener {
            setFullScreen()
            dialog.dismiss()
        }
        dialog.setOnCancelListener {
            setFullScreen()
        }
    }

    companion object {
        /**
         * Pixel threshold on each axis used in onTouch to tell a tap from a drag.
         */
        private const val CLICK_DRAG_TOLERANCE = 10f
    }

    /**
     * Back never finishes the activity; with no WebView history it does nothing.
     */
    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        if (findViewById<WebView>(R.id.webView) != null && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode. It is re-applied after
     * touches, resumes and dialogs, because those can bring the bars back.
     */
    private fun setFullScreen() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Must run before setContentView, because requestWindowFeature is rejected once content has
     * been set; onCreate calls it in that order.
     */
    private fun hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

}
