/*
 * Runs the landing screen, which offers a guest login and a button that opens the full login form,
 * and makes the network calls behind both. On start it fetches the device's public IP, which it
 * stores in the activity preferences under "publicip". It also fetches app info, which supplies
 * the expected version, the install link, a new-tab list and a currency-to-domain table. A guest
 * tap either registers an account with a random password or logs in with the stored credentials. A
 * successful login RSA-encrypts a "**"-joined session string, saves it and opens MainActivity.
 * Fields such as pubIP, iCount, apiVersion, httpUri2 and newtab are filled by async callbacks and
 * read later by click handlers, so what a tap does depends on which responses have already
 * arrived.
 */
package com.kg.k9win

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.kg.k9win.adapter.MyPreference
import com.kg.k9win.adapter.WrapperLanguage
import java.math.BigInteger
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.HashMap
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import org.json.JSONObject

/**
 * All Volley callbacks here run on the main thread, so the shared fields below are read and
 * written from that one thread.
 */
class LandingActivity : AppCompatActivity() {

    /**
     * Assigned in attachBaseContext, which runs before onCreate, so changeLanguageRealtime can
     * call it safely from onCreate.
     */
    lateinit var myPreference: MyPreference
    /**
     * Created at the start of onCreate. Every request method adds to it, and onDestroy stops it.
     */
    lateinit var requestQueue: RequestQueue

    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS = 2048
    /**
     * PKCS#1 v1.5 padding limits the plaintext to the key size minus 11 bytes, e.g. 245 bytes for
     * a 2048-bit key, so the session string passed to encrypt must fit within that.
     */
    val CRYPTO_TRANSFORM = "RSA/ECB/PKCS1Padding"

    var pubIP: String = ""
    /**
     * Guards the guest button: 1 blocks a new register/login request. It is reset by the 3-second
     * timer after each tap and by the register response.
     */
    var iCount = 0

    var httpUri: String = ""
    var httpUri2: String = "USD**https://m.site-usd.example/##LAK**https://m.site-lak.example/##MYR**https://m.site-myr.example/" +
            "##THB**https://m.site-thb.example/##IDR**https://m.site-idr.example/##VND**https://m.site-vnd.example/" +
            "##INR**https://m.site-inr.example/##MMK**https://m.site-mmk.example/##PKR**https://m.site-pkr.example/" +
            "##BDT**https://m.site-bdt.example/##SGD**https://m.site-sgd.example/##NPR**https://m.site-npr.example/"
    /**
     * Filled by loadAppInfo with the new_tab array joined by "##". It is passed to MainActivity
     * and saved by saveSession.
     */
    var newtab: String = ""

    /**
     * Until loadAppInfo succeeds this stays empty, while appVersion holds versionName, so a guest
     * tap before then takes the mismatch branch and shows the install dialog with an empty link.
     */
    var apiVersion: String = ""
    var androidlink: String = ""
    var appVersion: String = ""
    var langs: String =""
    /**
     * Currency id sent as "currency" when a guest account is registered.
     */
    var curId: String = "26"



    /**
     * Plays the slide animation on every finish, including the one after a successful login.
     */
    override fun finish() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The queue must exist before loadPublicIp and loadAppInfo below add requests to it.
        requestQueue = Volley.newRequestQueue(this)

        // hideStatusBar calls requestWindowFeature, which must come before setContentView.
        hideStatusBar()
        setFullScreen()

        setContentView(R.layout.activity_landing)

        // getPreferences is this activity's own private file, the same one that loadPublicIp and
        // savePreferences write.
        val preference = this.getPreferences(Context.MODE_PRIVATE)
        val cd = ConnectionDetector()
        val username = preference.getString("username", "")
        val password = preference.getString("password", "")
        // Generated once per onCreate and reused for every guest registration attempt from this
        // screen.
        val newPassWord = generatePassword(8)

        // Tapping the background hides the keyboard and restores immersive mode.
        findViewById<LinearLayout>(R.id.llLanding).setOnClickListener {
            hideKeyboard(this)
            setFullScreen()
        }

        // Guest Login btn
        val btnGuestLogin = findViewById<View>(R.id.btnGuestLogin)
        btnGuestLogin.setOnClickListener {
            // No request is sent until a public IP has been stored and read back.
            if (pubIP == "127.0.0.1") return@setOnClickListener
            val pgbar = findViewById<ProgressBar>(R.id.proGuest)
            pgbar.visibility = View.VISIBLE
            if (cd.isConnected(this)) {
                // Both versions are trimmed before comparing. On a mismatch the install dialog
                // opens and app info is fetched again with type 3, which only refreshes the
                // fields.
                if (appVersion.trim() != apiVersion.trim()) {
                    alertInstall(androidlink)
                    loadAppInfo(this, "", "", 3)
                } else {
                    // Setting iCount to 1 stops repeated taps from sending more requests until the
                    // timer or the register response clears it.
                    if (iCount == 0) {
                        iCount = 1
                        //auto register
                        if (username == "" && password == "") {
                            registerRequest(this, newPassWord, curId, pubIP)
                        } else {
                            loginRequest(this, username.toString(), password.toString())
                        }
                    }
                }
            } else {
                showMessageLogin("1")
            }
            // After 3 seconds the timer hides the spinner and clears iCount whether or not the
            // request has answered, so a later tap can send another request.
            val handler = Handler()
            handler.postDelayed(Runnable {
                iCount = 0
                val progressBar = findViewById<ProgressBar>(R.id.proGuest)
                progressBar.visibility = View.GONE
            }, 3000)
        }

        // Landing btn
        val btnLandLogin = findViewById<View>(R.id.btnLandLogin)
        // Opens LoginActivity with the slide animation. This screen stays behind it, and the
        // spinner is hidden after 3 seconds.
        btnLandLogin.setOnClickListener {
            if (pubIP == "127.0.0.1") return@setOnClickListener
            val progressBar = findViewById<ProgressBar>(R.id.proLanding)
            progressBar.visibility = View.VISIBLE
            val intentForm = Intent(this, LoginActivity::class.java)
            startActivity(intentForm)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

            val handler = Handler()
            handler.postDelayed(Runnable {
                val progressBar = findViewById<ProgressBar>(R.id.proLanding)
                progressBar.visibility = View.GONE
            }, 3000)
        }

        // Sets the "np" labels and logo and stores "np" through myPreference, so the next
        // attachBaseContext wraps the context with that language.
        changeLanguageRealtime("np")

        //check network and app version
        if (cd.isConnected(this)) {
            // Both requests are async. When offline, iCount is set to 1 instead; a guest tap then
            // shows the no-internet message and its 3-second timer resets iCount.
            loadPublicIp()
            loadAppInfo(this, "", "", 3)
            iCount = 0
        } else {
            iCount = 1
        }

        // re-read the public IP later if it is not stored yet
        pubIP = preference.getString("publicip", "127.0.0.1").toString()
        if (pubIP == "127.0.0.1") {
            val handler = Handler()
            handler.postDelayed(Runnable {
                pubIP = preference.getString("publicip", "127.0.0.1").toString()
            }, 3000)
        }

        val pInfo = packageManager.getPackageInfo(packageName, 0)
        // Compared with apiVersion on each guest tap and in loadAppInfo.
        appVersion = pInfo.versionName

    }

    /**
     * Hides the soft keyboard only if a view has focus, then keeps it hidden for this window.
     */
    private fun hideKeyboard(activity: AppCompatActivity) {
        val view = activity.currentFocus
        view?.let {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
        val window = activity.window
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Draws each character with SecureRandom from 62 symbols (A–Z, a–z, 0–9). For length 8 that
     * gives 62^8 possible strings; length 0 returns "".
     */
    private fun generatePassword(length: Int): String {
        val capitalLetters = ('A'..'Z').toList()
        val allowedChars = capitalLetters + ('a'..'z').toList() + ('0'..'9').toList()
        val random = SecureRandom()

        return (1..length).map { allowedChars[random.nextInt(allowedChars.size)] }.joinToString("")
    }

    /**
     * Chooses an entry by its position in httpUri2, not by the code it contains, so the server's
     * domain string must keep this order. TWD and AED both read the thirteenth entry, so they need
     * at least 13 entries. Unknown codes fall back to the first entry. The result is also stored
     * in httpUri.
     */
    fun getUrlDomain(currencyName: String): String {
        when (currencyName) {
            "USD" -> {
                httpUri = httpUri2.split("##").get(0).split("**").get(1)
            }
            "LAK" -> {
                httpUri = httpUri2.split("##").get(1).split("**").get(1)
            }
            "MYR" -> {
                httpUri = httpUri2.split("##").get(2).split("**").get(1)
            }
            "THB" -> {
                httpUri = httpUri2.split("##").get(3).split("**").get(1)
            }
            "IDR" -> {
                httpUri = httpUri2.split("##").get(4).split("**").get(1)
            }
            "VND" -> {
                httpUri = httpUri2.split("##").get(5).split("**").get(1)
            }
            "INR" -> {
                httpUri = httpUri2.split("##").get(6).split("**").get(1)
            }
            "MMK" -> {
                httpUri = httpUri2.split("##").get(7).split("**").get(1)
            }
            "PKR" -> {
                httpUri = httpUri2.split("##").get(8).split("**").get(1)
            }
            "BDT" -> {
                httpUri = httpUri2.split("##").get(9).split("**").get(1)
            }
            "SGD" -> {
                httpUri = httpUri2.split("##").get(10).split("**").get(1)
            }
            "NPR" -> {
                httpUri = httpUri2.split("##").get(11).split("**").get(1)
            }
            "TWD" -> {
                httpUri = httpUri2.split("##").get(12).split("**").get(1)
            }
            "AED" -> {
                httpUri = httpUri2.split("##").get(12).split("**").get(1)
            }
            else -> {
                httpUri = httpUri2.split("##").get(0).split("**").get(1)
            }
        }
        return httpUri
    }

    /**
     * tpe decides what follows a successful response: 3 only refreshes the fields, 1 logs in with
     * user and pw, and any other value restarts this activity. Responses whose code is not "1" are
     * ignored.
     */
    private fun loadAppInfo(context: Context, user: String, pw: String, tpe: Int) {
        val linkLogo = "https://203.0.113.10/index.php?page=app_info"

        val callBack = Response.Listener<String> { appInfo ->

            if (appInfo != null) {

                // Gson reads only the code first. The full body is then parsed again with
                // JSONObject to reach "data".
                val domainInfo = Gson().fromJson(appInfo, UserEntity.DomainInfo::class.java)
                val rspCode = domainInfo.code

                if(rspCode == "1") {
                    val jsonData = JSONObject(appInfo)
                    val jsonLogo = jsonData.getJSONObject("data")

                    apiVersion = jsonLogo.getString("android_version")
                    // Keeps the twelfth "#"-separated field; a value with fewer fields throws
                    // inside the listener.
                    apiVersion = apiVersion.split("#")[11]
                    androidlink = jsonLogo.getString("android_link")
                    // Rewrites the install link with a fixed substring replacement before it is
                    // shown.
                    androidlink =  androidlink.replace("k9win","k9npr")

                    val jNewTab = jsonLogo.getJSONArray("new_tab")
                    val iNewTab = jNewTab.length()

                    // Joins the array with "##", e.g. ["a","b","c"] gives "a##b##c". An empty
                    // array leaves the previous newtab unchanged.
                    for (i in 0..iNewTab - 1) {
                        if (i == 0) {
                            newtab = jNewTab.get(i).toString()
                        } else {
                            newtab = "${newtab}##${jNewTab.get(i)}"

                        }
                    }
                    httpUri2 = jsonLogo.getString("domain")
                    // Sets a default domain from the twelfth entry. loginRequest later picks the
                    // domain by the account's currency through getUrlDomain.
                    httpUri = httpUri2.split("##").get(11).split("**").get(1)

                    // 1: log in afterwards
                    // 3: only load app info
                    // other: reopen this screen
                    if (tpe != 3) {
                        if (appVersion.trim() != apiVersion.trim()) {
                            alertInstall(androidlink)
                        } else {
                            if (tpe == 1) {
                                login(user, pw)
                            } else {
                                // Restarts this activity with its own launching intent.
                                startActivity(intent)
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            }
                        }
                    }
                }
            }
        }
        // Failures are only logged; the user sees no message, and the spinner is hidden by the
        // click timer.
        val errorCallBack = Response.ErrorListener {
                error ->
            Log.d("888", error.message.toString())
        }
        val appInfoRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            linkLogo, callBack, errorCallBack
        ) {
            // StringRequest sends these pairs form-encoded in the POST body.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                val global = GlobalVariable()

                params.put("web_id", global.getGweb_id())
                params.put("app_name", "k9inr")

                return params
            }
        }

        requestQueue.add(appInfoRequest)

    }

    /**
     * Shows a dialog fixed at 700×600 px. Install opens the URL in whichever app handles
     * ACTION_VIEW and leaves the dialog open. Outside touches do not close it, but Close or Back
     * does.
     */
    private fun alertInstall(url: String) {
        val dialogInstallView = LayoutInflater.from(this).inflate(R.layout.alert_install, null)
        val dialogInstallBuilder = AlertDialog.Builder(this).setView(dialogInstallView)
        val dialogInstallBox = dialogInstallBuilder.show()

        dialogInstallBox.window!!.setLayout(700, 600)
        dialogInstallBox.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnInstall = dialogInstallView.findViewById<Button>(R.id.btnInstall)
        btnInstall.text = "Install"

        val btnClose = dialogInstallView.findViewById<Button>(R.id.btnCloseInstall)
        btnClose.setOnClickListener {
            dialogInstallBox.dismiss()
        }
        btnInstall.setOnClickListener {
            val intentUrl = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intentUrl)
                }
        dialogInstallBox.setCanceledOnTouchOutside(false)
    }

    private fun changeLanguageRealtime(lg: String) {
        // Labels come from resources wrapped for lg, so they change without recreating the
        // activity.
        val resources = WrapperLanguage.wrap(this, lg).resources
        val btnGuest = findViewById<View>(R.id.btnGuestLogin)
        val tvGuest = btnGuest.findViewById<TextView>(R.id.tvGuest)
        tvGuest.text = resources.getString(R.string.Guest_Login)

        val btnLanding = findViewById<View>(R.id.btnLandLogin)
        val tvLand = btnLanding.findViewById<TextView>(R.id.tvLanding)
        tvLand.text = resources.getString(R.string.Login)

        // Unknown codes use the English logo. "ne" and "np" share one logo, as do "bn", "pk" and
        // "bnt".
        when (lg) {
            "bn" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_pk)
            }
            "en" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_en)
            }
            "hi" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_hi)
            }
            "in" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_id)
            }
            "kh" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_kh)
            }
            "my" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_my)
            }
            "ne" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_hi)
            }
            "np" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_hi)
            }
            "pk" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_pk)
            }
            "th" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_th)
            }
            "tw" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_tw)
            }
            "vn" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_vn)
            }
            "bnt" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_pk)
            }
            "fil" -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_en)
            }
            else -> {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_en)
            }
        }
        myPreference.setLanguage(lg)
    }

    /**
     * Runs before onCreate. The stored language wraps the base context, and lg!! throws if
     * getLanguage returns null. Only langs, which the message dialogs use, maps "in" to "id".
     */
    override fun attachBaseContext(newBase: Context) {
        myPreference = MyPreference(newBase)
        val lg = myPreference.getLanguage()

        langs = lg.toString()

        if (langs == "in") langs = "id"
        super.attachBaseContext(WrapperLanguage.wrap(newBase, lg!!))
    }



    /**
     * Only writes "publicip" to the activity preferences and never touches pubIP directly;
     * onCreate's delayed re-read copies it across. Errors are only logged.
     */
    private fun loadPublicIp() {
        val url = "https://api.ipify.org?format=json"
        val stringRequest = JsonObjectRequest(
            Request.Method.GET, url, null,
            { response ->
                val preference2 = getPreferences(Context.MODE_PRIVATE)
                val pubObjEditer = preference2.edit()

                pubObjEditer.putString("publicip", response.get("ip").toString())
                pubObjEditer.apply()
            },
            { error ->
                Log.d("888", error.message.toString())
            }
        )
        requestQueue.add(stringRequest)
    }

    /**
     * Entered from loadAppInfo with type 1. The empty check rejects only when both fields are
     * empty; one empty field is still sent.
     */
    fun login(username: String, password: String) {
        val cd = ConnectionDetector()
        if (cd.isConnected(this)) {
            if (username.isEmpty() && password.isEmpty()) {
                showMessageLogin("3")
                return
            }
            loginRequest(this, username, password)
        } else {
            showMessageLogin("1")
            return
        }
    }

    /**
     * Maps a code to a localized title and message, using resources wrapped for langs. "-20" and
     * "-21" show the same text, and any unlisted code gets the generic "input again" message.
     */
    fun showMessageLogin(code: String) {
        val resources = WrapperLanguage.wrap(this, langs).resources
        when (code) {
            "1" -> alertDialog(resources.getString(R.string.No_internet_connection), resources.getString(R.string.Please_turn_on_your_internet))
            "2" -> alertDialog(resources.getString(R.string.Incorrect), resources.getString(R.string.Please_input_again))
            "3" -> alertDialog(resources.getString(R.string.Data_empty), resources.getString(R.string.Please_input_your_data))
            "4" -> alertDialog(resources.getString(R.string.Incorrect), resources.getString(R.string.your_code_not_match))

            "-1" -> alertDialog(resources.getString(R.string.Incorrect), resources.getString(R.string.Empty_some_data_requirement))
            "-20" -> alertDialog(resources.getString(R.string.Incorrect), resources.getString(R.string.Username_and_password_not_match))
            "-21" -> alertDialog(resources.getString(R.string.Incorrect), resources.getString(R.string.Username_and_password_not_match))
            "-22" -> alertDialog(resources.getString(R.string.Incorrect), resources.getString(R.string.User_suspended))
            "-25" -> alertDialog(resources.getString(R.string.Please_waiting), resources.getString(R.string.Loginmany))
            else -> alertDialog(resources.getString(R.string.Incorrect), resources.getString(R.string.Please_input_again))
        }
    }

    /**
     * Shows a username and password in the same layout style as alertDialog. Cancel or Back
     * restores immersive mode.
     */
    private fun alertDialogPwd(u: String, pwd: String) {
        val resources = WrapperLanguage.wrap(this, langs).resources
        val dialogPwdView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_pwd, null)
        val dialogPwdBuilder = AlertDialog.Builder(this).setView(dialogPwdView)
        val dialogPwdmsg = dialogPwdBuilder.show()

        val title = dialogPwdView.findViewById<TextView>(R.id.tvTitle)
        title.text = resources.getString(R.string.Already_have_an_account)
        val content = dialogPwdView.findViewById<TextView>(R.id.tvContent)
        val content2 = dialogPwdView.findViewById<TextView>(R.id.tvContent2)
        content.text = resources.getString(R.string.Username)+": "+u
        content2.text = resources.getString(R.string.Password)+": "+pwd

        dialogPwdmsg.window!!.setLayout(700, 600)
        dialogPwdmsg.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnClose = dialogPwdView.findViewById<Button>(R.id.btnCloseInternet)
        btnClose.setOnClickListener {
            dialogPwdmsg.dismiss()
        }

        val btnCancel = dialogPwdView.findViewById<Button>(R.id.btnCancel)
        btnCancel.setOnClickListener {
            dialogPwdmsg.dismiss()
            setFullScreen()
        }

        dialogPwdmsg.setOnCancelListener {
            setFullScreen()
        }
    }

    /**
     * Unlisted codes show the server's own errMsg under the "Incorrect" title.
     */
    fun showMessageRegister(code: String, errMsg: String) {
        val resources = WrapperLanguage.wrap(this, langs).resources
        when (code) {
            "-1" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.User_names_containing_special_symbols))
            "-2" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Bank_account_unavailable))
            "-3" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Incorrect_information))
            "-7" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Field_referral_cannot_empty))
            "-9" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Full_name_has_been_used))

            "-13" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Invalid_verification_code))
            "-20" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Line_can_only_contain_alphanumeric))
            "-30" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Sorry_Your_IP_Address_Limit_Exceeded))
            "-31" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Username_has_been_used))
            "-33" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Phone_number_has_been_used))
            "-34" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Bank_account_number_has_been_used))
            "-35" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Bank_account_name_has_been_used))
            "-36" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Email_has_been_used))
            "-38" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Incorrect))

            "-341" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Bank_account_number_has_been_used))
            "-330" -> alertDialog(resources.getString(R.string.Warnning), resources.getString(R.string.Invalid_phone_number))

            else -> alertDialog(resources.getString(R.string.Incorrect), errMsg)
        }
    }

    /**
     * Shared by showMessageLogin and showMessageRegister. Close only dismisses; Cancel and Back
     * also restore immersive mode, since the dialog can bring the system bars back.
     */
    private fun alertDialog(t: String, msg: String) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet, null)
        val dialogBuilder = AlertDialog.Builder(this).setView(dialogView)
        val dialogMsg = dialogBuilder.show()

        val title = dialogView.findViewById<TextView>(R.id.tvTitle)
        title.text = t
        val content = dialogView.findViewById<TextView>(R.id.tvContent)
        content.text = msg

        dialogMsg.window!!.setLayout(700, 600)
        dialogMsg.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnClose = dialogView.findViewById<Button>(R.id.btnCloseInternet)
        btnClose.setOnClickListener {
            dialogMsg.dismiss()
        }

        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        btnCancel.setOnClickListener {
            dialogMsg.dismiss()
            setFullScreen()
        }

        dialogMsg.setOnCancelListener {
            setFullScreen()
        }
    }


    /**
     * Stops the queue's dispatchers, so requests still waiting are not processed after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        requestQueue.stop()
    }

    /**
     * Back never leaves this screen; it only restores full screen.
     */
    override fun onBackPressed() {
        setFullScreen()
    }


    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * The message is encoded as UTF-8 before encryption. Base64.DEFAULT wraps the output with line
     * breaks every 76 characters and adds a trailing newline.
     */
    fun encrypt(message: String, key: String): String {
        var pubkey = toPublickey(key)
        var cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, pubkey)
        val cByte = cipher.doFinal(message.toByteArray())
        return Base64.encodeToString(cByte, Base64.DEFAULT)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun toPublickey(pub: String): PublicKey {
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
        var decodeKey: ByteArray = Base64.decode(pub, Base64.DEFAULT)
        val x509KeySpec = X509EncodedKeySpec(decodeKey)
        return keyFactory.generatePublic(x509KeySpec)
    }

    /**
     * Sends only the MD5 of the generated password. On code "1" it logs in with the
     * server-assigned username and the plain password. Any parsed response clears iCount, so the
     * user can retry.
     */
    private fun registerRequest(context: Context, pw: String, cur: String, pIP: String) {
        val link = "https://203.0.113.10/index.php?page=signup_submitter"

        val callBack = Response.Listener<String> { response ->
            if (response != null) {
                val jObj = JSONObject(response)

                val mCode = jObj.getString("code")
                val errmsg = jObj.getString("errMsg")
                if (mCode == "1") {
                    val uObj = jObj.getJSONObject("data")
                    val usrname = uObj.getString("username")
                    loginRequest(this, usrname, pw)
                } else {
                    showMessageRegister(mCode, errmsg)
                }
                iCount = 0
            }
        }

        val errorCallBack = Response.ErrorListener {
                error ->
            Log.d("888", error.message.toString())
        }
        val signupRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            link, callBack, errorCallBack
        ) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                val global = GlobalVariable()
                val from = global.getFromWhere()
                val wId = global.getGweb_id()
                // Sent as "<public IP> - <from>".
                val ip = "$pIP - $from"

                // The captcha field is sent with a fixed value.
                var captcha = "000000"

                params.put("web_id", wId)
                params.put("useracc", "")
                params.put("passwd", md5(pw))
                params.put("currency", cur)
                params.put("captcha", captcha)
                params.put("IP", ip)
                params.put("from", from)
                // A fixed affiliate id is sent with every guest registration.
                params.put("affiliate_id","117704")

                return params
            }
        }

        requestQueue.add(signupRequest)
    }

    /**
     * On code "1" it builds and encrypts the session key, saves the credentials and session, and
     * hands over to MainActivity. Other codes go to showMessageLogin.
     */
    private fun loginRequest(context: Context, user: String, pw: String) {
        val linkLogin = "https://203.0.113.10/index.php?page=login_submitter"

        val callBack = Response.Listener<String> { response ->

            if (response != null) {
                val userInfo = Gson().fromJson(response, UserEntity.MineUserInfo::class.java)
                val rspCode = userInfo.code
                if (rspCode == "1") {

                    val global = GlobalVariable()
                    val webId = global.getGweb_id()
                    val from = global.getFromWhere()
                    val ip = pubIP

                    val sid = userInfo.data.session_id
                    val uid = userInfo.data.user_id
                    val currencyName = userInfo.data.currency_name
                    // Also sets httpUri as a side effect of getUrlDomain.
                    val geturlDomain = getUrlDomain(currencyName)

                    // Stores the plain password, not its hash, so the next launch can log in again
                    // through this method.
                    savePreferences(user, pw)

                    // Seven fields joined with "**" in this fixed order make up the plaintext that
                    // is encrypted.
                    val txt = "$webId**$user**$pw**$ip**$from**$sid**$uid"

                    try {
                        var pubKey = global.getPubKey()
                        var key = encrypt(txt, pubKey)
                        // Replaces the Base64 symbols that are awkward in URLs, e.g. "ab+/=="
                        // becomes "ab._--". Line breaks from Base64.DEFAULT are left as they are.
                        key = key.replace("+", ".")
                        key = key.replace("/", "_")
                        key = key.replace("=", "-")

                        // Writes to "my_prefs", a separate file from the activity preferences that
                        // hold the credentials.
                        saveSession(uid, sid, key, geturlDomain,newtab)

                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("userid", uid)
                        intent.putExtra("sessid", sid)
                        intent.putExtra("keys", key)
                        intent.putExtra("httpUri", geturlDomain)
                        intent.putExtra("newtab",newtab)
                        intent.putExtra("currency", currencyName)
                        intent.putExtra("created", "ok")
                        startActivity(intent)
                        finish()
                    } catch (e: Exception) {
                        Log.d("888key", e.message.toString())
                    }
                } else {
                    showMessageLogin(rspCode)
                }
            }
        }
        val errorCallBack = Response.ErrorListener {
                error ->
            Log.d("888", error.message.toString())
        }

        val loginRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            linkLogin, callBack, errorCallBack
        ) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                val global = GlobalVariable()
                val from = global.getFromWhere()
                val wId = global.getGweb_id()
                val ip = "$pubIP - $from"
                params.put("username", user)
                params.put("password", md5(pw))
                params.put("web_id", wId)
                params.put("IP", ip)
                params.put("from", from)

                return params
            }
        }

        requestQueue.add(loginRequest)
    }

    fun md5(input:String): String {
        val md = MessageDigest.getInstance("MD5")
        // BigInteger drops leading zeros, so padStart restores the full 32 hex digits. For
        // example, a digest whose first byte is 0x0a would otherwise print 31 digits.
        return BigInteger(1, md.digest(input.toByteArray())).toString(16).padStart(32, '0')
    }


    /**
     * onCreate reads these two keys to choose between registering and logging in.
     */
    fun savePreferences(username: String, password: String) {
        val preference = this.getPreferences(Context.MODE_PRIVATE)
        val editor = preference.edit()
        editor.putString("username", username)
        editor.putString("password", password)
        editor.apply()
    }

    /**
     * Saved for reuse after this activity finishes, along with the login time in epoch
     * milliseconds under "login_time".
     */
    fun saveSession(uid: String, sid: String, keys: String, httpU: String, newtab: String) {
        val preference = this.getSharedPreferences("my_prefs", Context.MODE_PRIVATE)
        val editor = preference.edit()
        editor.putString("shareUid", uid)
        editor.putString("shareSid", sid)
        editor.putString("shareKeys", keys)
        editor.putString("shareHttpUri", httpU)
        editor.putString("shareNewtab", newtab)

        // save time
        val timeLogin = System.currentTimeMillis()
        editor.putLong("login_time", timeLogin)

        editor.apply()
    }

    /**
     * Sticky immersive mode hides both bars until the user swipes, and a swipe only shows them
     * briefly. Dialogs and Back call this again.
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
     * Hides the title bar and the status bar. This must run before setContentView, as onCreate
     * does.
     */
    private fun hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // hide status bar
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

}
