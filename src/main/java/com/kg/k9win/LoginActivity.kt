package com.kg.k9win

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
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
import com.kg.k9win.adapter.CustomAdapterlanguage
import com.kg.k9win.adapter.MyPreference
import com.kg.k9win.adapter.UserLanguage
import com.kg.k9win.adapter.WrapperLanguage

import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    /**
     * Set in attachBaseContext before onCreate runs, and replaced in loadDataFlag;
     * changeLanguageRealtime and showMessage read the language from it.
     */
    lateinit var myPreference: MyPreference
    /**
     * Created in onCreate and stopped in onDestroy; every request in this activity goes through
     * this queue.
     */
    lateinit var requestQueue: RequestQueue

    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS = 2048
    /**
     * PKCS#1 v1.5 padding with a 2048-bit key accepts at most 245 bytes of plaintext, so the
     * joined login string passed to encrypt must fit that size.
     */
    val CRYPTO_TRANSFORM = "RSA/ECB/PKCS1Padding"

    var pubIP:String = ""
    /**
     * Holds the domain chosen for the user: entry 11 of httpUri2 after loadAppInfo, then the
     * currency-specific entry after a successful login.
     */
    var httpUri = ""
    /**
     * The format is entries separated by "##", each written as "CODE**url", so
     * split("##")[i].split("**")[1] gives the i-th URL. loadAppInfo replaces this value with the
     * server's "domain" string, and getUrlDomain relies on each currency's fixed position in it.
     */
    var httpUri2 = "USD**https://m.usd-site.example/##LAK**https://m.lak-site.example/##MYR**https://m.myr-site.example/##THB**https://m.thb-site.example/##IDR**https://m.idr-site.example/##VND**https://m.vnd-site.example/##INR**https://m.inr-site.example/##MMK**https://m.mmk-site.example/##PKR**https://m.pkr-site.example/##BDT**https://m.bdt-site.example/##SGD**https://m.sgd-site.example/##NPR**https://m.npr-site.example/"
    /**
     * The server's new_tab array joined with "##"; it is passed to RegisterActivity and
     * MainActivity and stored in the session.
     */
    var newtab:String = ""
    /**
     * Index 11 of the "#"-split android_version field; the app compares it, trimmed, with
     * appVersion to decide whether to show the install dialog.
     */
    var apiVersion:String = ""
    var androidlink:String = ""
    /**
     * Filled from the package versionName in onCreate. Until then it is empty, so any comparison
     * with apiVersion made before that point finds a mismatch.
     */
    var appVersion:String = ""

    private lateinit var gestureDetector: GestureDetector
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestQueue = Volley.newRequestQueue(this)
        // requestWindowFeature inside hideStatusBar must run before setContentView, otherwise
        // Android throws, so this call has to stay above the layout call.
        hideStatusBar()
        setFullScreen()
        setContentView(R.layout.activity_login)
        val connDetect = ConnectionDetector()
        val context:Context = this@LoginActivity
        // Activity-private preferences: the same file that savePreferences, clearPreferences and
        // loadPublicIp write to.
        val pref = getPreferences(Context.MODE_PRIVATE)
        val username = pref.getString("username","")
        val password = pref.getString("password","")
        findViewById<EditText>(R.id.txtusername).setText(username.toString())
        findViewById<EditText>(R.id.txtpwd).setText(password.toString())
        findViewById<LinearLayout>(R.id.linear_login).setOnClickListener {
            hideKeyboard()
            setFullScreen()
        }
        val intents = getIntent()
        // The string template turns a missing extra into the text "null", so this comparison never
        // sees a null value.
        val hello = "${intents.getStringExtra("hello")}"
        if(hello == "99"){
            clearPreferences()
            findViewById<EditText>(R.id.txtusername).setText("")
            findViewById<EditText>(R.id.txtpwd).setText("")
        }
        // If the last check was offline (iCount == 1), this only refreshes app info (cType 3) and
        // does not navigate, so the user must tap again. If versions differ, cType 2 shows the
        // install dialog or opens registration once the reply arrives. When offline, the handler
        // sets iCount and opens registration directly.
        findViewById<Button>(R.id.btnRegister).setOnClickListener {
                if(pubIP != "127.0.0.1"){
                    val intent = registerIntent()

                    val isConnect = connDetect.isConnected(context)
                    if( isConnect )
                    {
                        if(iCount == 1){
                            loadAppInfo(context,"","",3)
                            iCount = 0
                        }else{
                            if(appVersion.trim() != apiVersion.trim()){
                                loadAppInfo(context,"","",2)
                            }else{
                                startActivity(intent)
                                finish()
                            }
                        }
                    }
                    else
                    {
                        iCount = 1
                        startActivity(intent)
                        finish()
                    }
                }
        }

        // loadDataFlag replaces myPreference with an instance bound to this activity before the
        // language is read below.
        loadDataFlag()

        // Debounce: only the tap that brings countClick to 1 starts a login. Example: two quick
        // taps give countClick 1 (login runs) and then 2, and the second tap schedules a reset to
        // 0 in 2 s. The count is also reset by the offline and version paths, by the request error
        // listener and by alertDialog. The progress bar is hidden after 2 s whether or not a reply
        // has arrived.
        findViewById<View>(R.id.btnLoginProgress).setOnClickListener {
                if(pubIP != "127.0.0.1"){
                    val pbar:ProgressBar = findViewById(R.id.proCircular)
                    pbar.visibility = ProgressBar.VISIBLE

                    ++countClick
                    if(countClick == 1){
                        val strusername = findViewById<EditText>(R.id.txtusername).text.toString()
                        val strpassword = findViewById<EditText>(R.id.txtpwd).text.toString()
                        val isConnect = connDetect.isConnected(context)
                        if( isConnect )
                        {
                            if(iCount == 1){
                                loadAppInfo(context,strusername,strpassword,1)
                                iCount = 0
                                countClick = 0
                            }else{
                                if(appVersion.trim() != apiVersion.trim()){
                                    loadAppInfo(context,strusername,strpassword,1)
                                    countClick = 0
                                }else{
                                    login(strusername,strpassword)
                                }
                            }
                        }
                        else
                        {
                            iCount = 1
                            login(strusername,strpassword)
                            countClick = 0
                        }
                        setFullScreen()
                    }else{
                        Handler().postDelayed({
                            countClick = 0
                        }, 2000)
                    }

                    Handler().postDelayed({
                        val pbar:ProgressBar = findViewById(R.id.proCircular)
                        pbar.visibility = ProgressBar.GONE
                    }, 2000)
                }
        }
        val language = myPreference.getLanguage()
        // The !! throws if no language is stored; attachBaseContext applies the same precondition
        // earlier.
        changeLanguageRealtime(language!!)
        // When online, the IP lookup and the app-info refresh run in parallel. When offline,
        // iCount = 1 makes the next button tap fetch app info first.
        if( connDetect.isConnected(context))
        {
            loadPublicIp()
            loadAppInfo(context,"","",3)
            iCount = 0
        }else{
            iCount = 1
        }

        // loadPublicIp has not replied yet at this point, so on first launch this read usually
        // returns the placeholder. The single re-read after 3 s picks up the address only if the
        // reply has arrived by then; otherwise pubIP keeps the placeholder.
        pubIP = pref.getString("publicip", "127.0.0.1").toString()
        if(pubIP == "127.0.0.1"){
            Handler().postDelayed({
                pubIP = pref.getString("publicip", "127.0.0.1").toString()
            }, 3000)
        }
        val pinfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        appVersion = pinfo.versionName
        findViewById<TextView>(R.id.tvVersion).setText("v${appVersion}")

        // dispatchTouchEvent uses this lateinit detector, so it must be assigned before the first
        // touch arrives.
        gestureDetector = GestureDetector(this, SwipeGestureListener())

    }

    /**
     * Set to 1 whenever a connectivity check fails; button handlers then refresh app info before
     * continuing and clear it again.
     */
    var iCount:Int = 0
    /**
     * Counts login taps since the last reset; only the value 1 lets a login start.
     */
    var countClick = 0
    /**
     * Every touch goes to the detector before normal dispatch, so a swipe is recognised even over
     * child views that consume the touch; the detector's result does not affect the return value.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    /**
     * A fling counts as "back" only when it starts within 100 px of the left edge and moves more
     * than 150 px right at more than 150 px/s. Example: a fling from x = 40 to x = 260 gives
     * distance 220, which passes; a fling starting at x = 120 does not.
     */
    inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
        private val SWIPE_THRESHOLD = 150
        private val SWIPE_VELOCITY = 150
        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            if (e1 != null && e2 != null) {
                val distanceX = e2.x - e1.x
                if (e1.x < 100 && distanceX > SWIPE_THRESHOLD && velocityX > SWIPE_VELOCITY) {
                    // Swipe from left to right detected
                    onBackPressedDispatcher.onBackPressed()
                    return true
                }
            }
            return false
        }
    }



     /**
      * Picks the URL at each currency's fixed position in httpUri2 (USD 0 through NPR 11) and
      * stores it in httpUri as well as returning it. Unknown codes fall back to position 0.
      * Example: "THB" reads domains[3], so "THB**url" gives url. TWD and AED read position 12, so
      * they need a table with at least 13 entries.
      */
     fun getUrlDomain(currencyName: String):String{
        when (currencyName) {
            "USD" ->{
                val domains = httpUri2.split("##")
                val domain = domains[0].split("**")
                httpUri = domain[1].toString()
            }
            "LAK" ->{
                val domains = httpUri2.split("##")
                val domain = domains[1].split("**")
                httpUri = domain[1].toString()
            }
            "MYR"->{
                val domains = httpUri2.split("##")
                val domain = domains[2].split("**")
                httpUri = domain[1].toString()
            }
            "THB"->{
                val domains = httpUri2.split("##")
                val domain = domains[3].split("**")
                httpUri = domain[1].toString()
            }
            "IDR"->{
                val domains = httpUri2.split("##")
                val domain = domains[4].split("**")
                httpUri = domain[1].toString()
            }
            "VND"->{
                val domains = httpUri2.split("##")
                val domain = domains[5].split("**")
                httpUri = domain[1].toString()
            }
            "INR"->{
                val domains = httpUri2.split("##")
                val domain = domains[6].split("**")
                httpUri = domain[1].toString()
            }
            "MMK"->{
                val domains = httpUri2.split("##")
                val domain = domains[7].split("**")
                httpUri = domain[1].toString()
            }
            "PKR"->{
                val domains = httpUri2.split("##")
                val domain = domains[8].split("**")
                httpUri = domain[1].toString()
            }
            "BDT"->{
                val domains = httpUri2.split("##")
                val domain = domains[9].split("**")
                httpUri = domain[1].toString()
            }
            "SGD"->{
                val domains = httpUri2.split("##")
                val domain = domains[10].split("**")
                httpUri = domain[1].toString()
            }
            "NPR"->{
                val domains = httpUri2.split("##")
                val domain = domains[11].split("**")
                httpUri = domain[1].toString()
            }
            "TWD", "AED"->{
                val domains = httpUri2.split("##")
                val domain = domains[12].split("**")
                httpUri = domain[1].toString()
            }
            else ->{
                val domains = httpUri2.split("##")
                val domain = domains[0].split("**")
                httpUri = domain[1].toString()
            }
        }
        return httpUri
    }
    /**
     * Fills the language spinner with two entries; the spinner position indexes this list, and
     * that position is saved as the language index.
     */
    private fun loadDataFlag() {
        val list = ArrayList<UserLanguage>()
        list.add(UserLanguage(R.drawable.ic_np, "Nepal", "np"))
        list.add(UserLanguage(R.drawable.ic_np, "English", "en"))


        myPreference = MyPreference(this)

        val adapterlanguage = CustomAdapterlanguage(this, list)
        findViewById<Spinner>(R.id.spinnerFlag).adapter = adapterlanguage
        val curitem= myPreference.getLanguageIndex()
        // If no index has been saved, the spinner keeps its default first item.
        if(curitem != null){
            findViewById<Spinner>(R.id.spinnerFlag).setSelection(curitem)
        }

        findViewById<Spinner>(R.id.spinnerFlag).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    p0: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    p3: Long
                ) {
                    // Saves both the short code and the position, so the next launch restores the
                    // same label and the same spinner slot.
                    val name = list[position].shortname
                    myPreference.setLanguage(name)
                    myPreference.setLanguageIndex(position)
                    changeLanguageRealtime(name)
                    setFullScreen()
                }


                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }
    }
    /**
     * cType chooses the follow-up after a successful reply: 1 runs login, 2 opens registration,
     * and 3 only refreshes the fields. A reply whose code is not "1" changes nothing, and network
     * errors are only logged.
     */
    private fun loadAppInfo(context: Context, username:String, password:String, cType:Int){

        val listener = Response.Listener<String> { response ->
            if (response != null) {
                val gson = Gson()
                val domaininfo = gson.fromJson(response, UserEntity.DomainInfo::class.java)
                val code = domaininfo.code
                if (code == "1") {

                    val jsob = JSONObject(response).getJSONObject("data")

                    val andVersion = jsob.getString("android_version").split("#")
                    // Index 11 of the "#"-split version list and index 11 of the domain table are
                    // the entries this build uses.
                    apiVersion = andVersion[11]

                    // Replaces the "mainsite" placeholder in the server's download link with this
                    // build's host name before storing it.
                    val adLink = jsob.getString("android_link").replace("mainsite","npr-site")
                    androidlink = adLink

                    val ntab = jsob.getJSONArray("new_tab")
                    val count = ntab.length()
                    // Builds a "##"-joined string; for example ["a","b"] gives "a##b". An empty
                    // array leaves the previous newtab value unchanged.
                    for(i in 0 until count){
                        newtab = if(i == 0){
                            ntab.get(i).toString()
                        }else{
                            newtab + "##" + ntab.get(i)
                        }
                    }

                    val domain = jsob.getString("domain")
                    httpUri2 = domain

                    // This domain is the default until login picks the entry that matches the
                    // user's currency.
                    val domains = httpUri2.split("##")
                    val domain1 = domains[11].split("**")
                    httpUri = domain1[1].toString()

                    // A version mismatch shows the install dialog instead of the requested
                    // follow-up, so login or registration goes ahead only when the trimmed
                    // versions match.
                    if(cType != 3){
                        if(appVersion.trim() != apiVersion.trim()){
                            alertInstall(androidlink)
                        }else{
                            if(cType == 1){
                                login(username,password)
                            }else{
                                startActivity(registerIntent())
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            }

                        }
                    }
                }
            }
        }

        val errorListener = Response.ErrorListener { err ->
            Log.d("888", err.message.toString())
        }
        val postRequest = StringRequest(Request.Method.POST, "https://203.0.113.10/index.php?page=app_info", listener, errorListener)
        requestQueue.add(postRequest)
    }

    /**
     * The dialog is 700×600 px, stays open on outside touches, and opens vlink with ACTION_VIEW
     * when Install is tapped; only the close button dismisses it.
     */
    private fun alertInstall(vlink:String){
        val mDialogView = LayoutInflater.from(this@LoginActivity).inflate(R.layout.alert_install, null)
        val mBuilder = AlertDialog.Builder(this@LoginActivity).setView(mDialogView)

        val mAlertDialog = mBuilder.show()

        mAlertDialog.window!!.setLayout(700, 600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mDialogView.findViewById<Button>(R.id.btnInstall).setText("Install")
        mDialogView.findViewById<Button>(R.id.btnCloseInstall).setOnClickListener {
            mAlertDialog.dismiss()
        }

        mDialogView.findViewById<Button>(R.id.btnInstall).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(vlink))
            startActivity(intent)
        }

        mAlertDialog.setCanceledOnTouchOutside(false)

    }

    /**
     * WrapperLanguage.wrap returns a context whose resources use the chosen language. Only the
     * views set here are relabelled, because the activity's own resources do not change. Several
     * codes share a logo, and any code not listed falls back to the English logo.
     */
    fun changeLanguageRealtime(lang: String) {
        val resourcess: Resources = WrapperLanguage.wrap(
            this,
            lang
        ).resources.also { resources ->
            val btnReg = resources.getString(R.string.Register)
            findViewById<Button>(R.id.btnRegister).setText(btnReg)
            val btnLogin = resources.getString(R.string.Login)
            findViewById<View>(R.id.btnLoginProgress).findViewById<TextView>(R.id.tvProgressbar).setText(btnLogin)

            val username = resources.getString(R.string.Username)
            findViewById<EditText>(R.id.txtusername).hint = username
            val pass = resources.getString(R.string.Password)
            findViewById<EditText>(R.id.txtpwd).hint = pass

            when(lang){
                "en" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_en)
                }
                "np" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_hi)
                }
                "ne" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_hi)
                }
                "bn" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_pk)
                }
                "in" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_id)
                }
                "hi" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_hi)
                }
                "kh" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_kh)
                }
                "my" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_my)
                }
                "pk" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_pk)
                }
                "th" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_th)
                }
                "tw" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_tw)
                }
                "vn" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_vn)
                }
                "bnt" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_pk)
                }
                "fil" ->{
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_en)
                }
                else -> {
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.k9win_logo_en)
                }
            }
        }
        // Saves the language again here, so callers such as onCreate also persist it.
        myPreference.setLanguage(lang)
    }
    /**
     * Runs before onCreate, so the layout is inflated in the saved language and myPreference
     * exists before onCreate uses it. Both newBase and the stored language must be non-null.
     */
    override fun attachBaseContext(newBase: Context?) {
        myPreference = MyPreference(newBase!!)
        val lang = myPreference.getLanguage()
        super.attachBaseContext(WrapperLanguage.wrap(newBase, lang!!))
    }

    /**
     * Stores the "ip" field of the reply in preferences but does not set pubIP; the delayed
     * re-read in onCreate or the next launch picks it up. On error the address stays unset.
     */
    private fun loadPublicIp() {

        val listener = Response.Listener<JSONObject> { response ->

            val pref = getPreferences(Context.MODE_PRIVATE)

            val editor1 = pref.edit()
            editor1.putString("publicip",response.get("ip").toString())
            editor1.apply()

        }

        val errorListener = Response.ErrorListener { err ->
            Log.d("888", err.message.toString())
        }



        val objRequest = JsonObjectRequest(Request.Method.GET, "https://api.ipify.org?format=json", null, listener, errorListener)

        requestQueue.add(objRequest)

    }

    fun login(username:String, password:String) {
        val connectionDetector = ConnectionDetector()
        val context:Context = this@LoginActivity
        val isConnect = connectionDetector.isConnected(context)

        if( isConnect )
        {
            // Only the case where both fields are empty is caught here; if one field is filled,
            // the request still goes to the server.
            if(username.isEmpty() && password.isEmpty()){
                showMessage("3","")
            }else{
                loginRequest(context,username,password)
            }
        }
        else
        {
            showMessage("1","")
        }

    }

    /**
     * Codes "1" and "3" come from this class (offline, empty input); the others are server codes.
     * Any unknown code shows the server's message under an "Incorrect" title. The text comes from
     * a context wrapped in the current language.
     */
    fun showMessage(code:String,msg:String) {
        val language = myPreference.getLanguage()
        val resourcess: Resources = WrapperLanguage.wrap(
            this,
            language!!
        ).resources
        val strCancel = resourcess.getString(R.string.Cancel)
        when(code) {
            "1" -> {
                val strtitle = resourcess.getString(R.string.No_internet_connection)
                val strcontent = resourcess.getString(R.string.Please_turn_on_your_internet)
                alertDialog(strtitle, strcontent,strCancel)
            }
            "2" -> {
                val strtitle = resourcess.getString(R.string.Incorrect)
                val strcontent=  resourcess.getString(R.string.Please_input_again)
                alertDialog(strtitle, strcontent,strCancel)
            }
            "3" -> {
                val strtitle = resourcess.getString(R.string.Data_empty)
                val strcontent = resourcess.getString(R.string.Please_input_your_data)
                alertDialog(strtitle, strcontent,strCancel)
            }
            "4" -> {
                val strtitle = resourcess.getString(R.string.Incorrect)
                val strcontent =  resourcess.getString(R.string.your_code_not_match)
                alertDialog(strtitle, strcontent,strCancel)
            }
            "-1" -> {
                val strtitle = resourcess.getString(R.string.Incorrect)
                val strcontent =  resourcess.getString(R.string.Empty_some_data_requirement)
                alertDialog(strtitle, strcontent,strCancel)
            }
            "-20","-21" -> {
                val strtitle = resourcess.getString(R.string.Incorrect)
                val strcontent = resourcess.getString(R.string.Username_and_password_not_match)
                alertDialog(strtitle, strcontent,strCancel)
            }
            "-22" -> {
                val strtitle = resourcess.getString(R.string.Incorrect)
                val strcontent = resourcess.getString(R.string.User_suspended)
                alertDialog(strtitle, strcontent,strCancel)
            }
            "-25" -> {
                val strtitle = resourcess.getString(R.string.Please_waiting)
                val strcontent = resourcess.getString(R.string.Loginmany)
                alertDialog(strtitle, strcontent,strCancel)
            }
            else -> {
                val strtitle = resourcess.getString(R.string.Incorrect)
                alertDialog(strtitle, msg,strCancel)
            }
        }

    }

    /**
     * Resetting countClick at the end means the next login tap runs at once after any error
     * dialog. The close button only dismisses; the cancel button and back-cancel also restore full
     * screen.
     */
    private fun alertDialog(title:String,msg:String,strCancel:String){
        val mDialogView = LayoutInflater.from(this@LoginActivity).inflate(R.layout.alert_dialog_internet, null)
        val mBuilder = AlertDialog.Builder(this@LoginActivity).setView(mDialogView)

        val mAlertDialog = mBuilder.show()

        mAlertDialog.window!!.setLayout(700, 600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        var tvTitle:TextView = mDialogView.findViewById(R.id.tvTitle)
        tvTitle.setText(title)

        var tvContent:TextView = mDialogView.findViewById(R.id.tvContent)
        tvContent.text = msg

        var btnCancel:Button = mDialogView.findViewById(R.id.btnCancel)
        btnCancel.text = strCancel

        mDialogView.findViewById<Button>(R.id.btnCloseInternet).setOnClickListener {
            mAlertDialog.dismiss()
        }

        mDialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            mAlertDialog.dismiss()
            setFullScreen()
        }
        mAlertDialog.setOnCancelListener {
            setFullScreen()
        }

        countClick = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the queue so that no pending listener runs after the activity is destroyed.
        requestQueue.stop()
    }

    override fun onBackPressed() {
        // super is not called, so the system back action only re-applies full screen and does not
        // close this screen.
        setFullScreen()
    }

    /**
     * Copies the field values as they are at call time; before the app-info and IP replies arrive,
     * these are the built-in defaults.
     */
    private fun registerIntent(): Intent {
        val intent = Intent(this, RegisterActivity::class.java)
        intent.putExtra("pubIP",pubIP)
        intent.putExtra("httpUri",httpUri)
        intent.putExtra("newtab",newtab)
        intent.putExtra("httpUri2",httpUri2)
        return intent
    }

    private fun clearPreferences() {
        val pref = getPreferences(Context.MODE_PRIVATE)
        val editor = pref.edit()
        // The first apply is Kotlin's scope function, which returns the editor; the trailing
        // apply() is Editor.apply, which writes the change asynchronously.
        editor.apply {
            putString("username","")
            putString("password","")
        }.apply()

    }
    /**
     * Hides the keyboard for the focused view, if there is one, and then sets the window so the
     * keyboard stays hidden when focus changes.
     */
    private fun AppCompatActivity.hideKeyboard() {
        val v: View? = this.currentFocus
        v?.let {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

    }
    override fun finish() {
        // The transition is set before super.finish so that the closing animation applies to this
        // exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        super.finish()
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
     * Base64.DEFAULT adds a line break every 76 characters and one at the end. A 2048-bit key
     * gives 256 cipher bytes, or 344 Base64 characters plus line breaks. Random padding makes the
     * output differ on each call for the same input.
     */
    fun encrypt(message: String, key: String): String {
        var publicKey: PublicKey = key.toPublickey()
        val cipher: Cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val encodedBytes: ByteArray = cipher.doFinal(message.toByteArray(StandardCharsets.UTF_8))
        return Base64.encodeToString(encodedBytes, Base64.DEFAULT)
    }

    // Parses a Base64-encoded X.509 public key
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun String.toPublickey(): PublicKey{
        val byteKey: ByteArray = Base64.decode(this, Base64.DEFAULT)
        val X509publicKey = X509EncodedKeySpec(byteKey)
        // generatePublic throws InvalidKeySpecException if the decoded bytes are not a valid X.509
        // RSA key.
        val kf = KeyFactory.getInstance(CRYPTO_METHOD)
        return kf.generatePublic(X509publicKey)
    }
    /**
     * Sticky immersive mode lets a swipe show the system bars briefly before they hide again. The
     * method is re-applied after taps, dialogs and back presses to bring back the full-screen
     * layout.
     */
    fun setFullScreen() {
        this.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Sends the username and an MD5 of the password as form fields through getParams. A reply with
     * code "1" builds the session, saves it and opens MainActivity; any other code is passed to
     * showMessage.
     */
    private fun loginRequest(
        context: Context,
        username1: String,
        password1: String
        ) {


        val listener = Response.Listener<String> { response ->
            if (response != null) {
                val gson = Gson()
                val userInfo = gson.fromJson(response, UserEntity.MineUserInfo::class.java)
                val code = userInfo.code
                val errmsg = userInfo.errMsg
                if(code == "1"){
                    val gv = GlobalVariable()
                    val gwebid = gv.gweb_id
                    val username = userInfo.data.username
                    val password = password1
                    val fromwhere = gv.fromWhere
                    val pubIpAddress = pubIP
                    val sessionid = userInfo.data.session_id
                    val userid = userInfo.data.user_id

                    val currencyName = userInfo.data.currency_name
                    // Replaces httpUri with the domain that matches the user's currency before it
                    // goes into the session and the intent.
                    httpUri = getUrlDomain(currencyName)

                    // The typed credentials are saved before encryption, so they persist even if
                    // the encrypt step below throws.
                    savePreferences(username,password1)

                    // Seven fields joined with "**"; the order is gweb_id, username, password,
                    // public IP, source, session id, user id.
                    val secretLogin = "$gwebid**$username**$password**$pubIpAddress**$fromwhere**$sessionid**$userid"
                    try {
                        // Makes the Base64 text safe for URLs: "+" becomes ".", "/" becomes "_"
                        // and "=" becomes "-", so "ab+/=" becomes "ab._-".
                        val keys = encrypt(secretLogin,gv.pubKey)
                            .replace("+", ".")
                            .replace("/", "_")
                            .replace("=", "-")

                        saveSession(userid,sessionid,keys,httpUri,newtab)

                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("userid",userid)
                        intent.putExtra("sessid",sessionid)
                        intent.putExtra("keys",keys)
                        intent.putExtra("httpUri",httpUri)
                        intent.putExtra("newtab",newtab)
                        intent.putExtra("currency",currencyName)

                        startActivity(intent)
                        finish()
                    }catch (e:Exception){
                        Log.d("888key",e.message.toString())
                    }

                }else{
                    showMessage(code,errmsg)
                }

            }
        }

        val errorListener = Response.ErrorListener { err ->
            Log.d("888", err.message.toString())
            // Resets the debounce so that the next tap can retry after a network failure.
            countClick = 0
        }

        val postRequest = object : StringRequest(Request.Method.POST, "https://203.0.113.10/index.php?page=login_submitter", listener, errorListener) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["username"] = username1
                params["password"] = md5(password1)
                return params
            }
        }
        requestQueue.add(postRequest)

    }

    fun md5(input:String): String {
        val md = MessageDigest.getInstance("MD5")
        // BigInteger(1, …) treats the digest as positive, and toString(16) drops leading zeros, so
        // padStart restores the 32 hex digits. Example: a digest starting with byte 0x0a gives 31
        // digits, padded with one leading "0".
        return BigInteger(1, md.digest(input.toByteArray())).toString(16).padStart(32, '0')
    }

    /**
     * Writes to the activity-private file that onCreate reads to refill the fields and that
     * clearPreferences empties.
     */
    fun savePreferences(username:String, password:String){
        val pref = getPreferences(Context.MODE_PRIVATE)
        val editor1 = pref.edit()
        editor1.putString("username",username)
        editor1.putString("password",password)
        editor1.apply()
    }

    /**
     * Uses the named file "my_prefs", which other activities can open by name, unlike
     * getPreferences. login_time holds the epoch milliseconds at the moment of saving.
     */
    fun saveSession(uid:String,sid:String,keys:String,httpU:String,newtab:String){
        val sharedPreferences = getSharedPreferences("my_prefs",Context.MODE_PRIVATE)
        sharedPreferences.edit().putString("shareUid", uid).apply()
        sharedPreferences.edit().putString("shareSid", sid).apply()
        sharedPreferences.edit().putString("shareKeys", keys).apply()
        sharedPreferences.edit().putString("shareHttpUri",httpU).putString("shareNewtab",newtab).apply()
        sharedPreferences.edit().putLong("login_time", System.currentTimeMillis()).apply()
    }
    /**
     * Must run before setContentView, because requestWindowFeature is rejected once content has
     * been added.
     */
    private fun hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

}
