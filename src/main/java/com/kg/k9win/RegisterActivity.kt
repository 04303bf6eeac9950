/*
 * Drives a sign-up screen with three modes (normal, via phone, one-click), checks the input, posts
 * a registration with Volley and, when the server answers code "1", logs in with the same
 * credentials straight away. A successful login reply is parsed with Gson. A session string is
 * then RSA-encrypted with a public key from GlobalVariable and saved in shared preferences with
 * the user and session ids, then handed to MainActivity. The radio group and spinner listeners
 * write checkedRadio, countryCode and curId, and the register button handler reads them, so each
 * click sees the latest selection. attachBaseContext runs before onCreate and fills myPreference
 * and langs, which every dialog later uses to load localized strings.
 */
package com.kg.k9win

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.kg.k9win.adapter.CodeAdapter
import com.kg.k9win.adapter.CodeModel
import com.kg.k9win.adapter.CustomAdapter
import com.kg.k9win.adapter.MyPreference
import com.kg.k9win.adapter.UserModel
import com.kg.k9win.adapter.WrapperLanguage
import org.json.JSONObject
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.random.asKotlinRandom

/**
 * requestQueue is created in onCreate and stopped in onDestroy, and myPreference is set in
 * attachBaseContext, so neither lateinit field may be touched before those callbacks run.
 */
class RegisterActivity : AppCompatActivity() {

    lateinit var myPreference: MyPreference
    lateinit var requestQueue: RequestQueue

    /**
     * Debounce counter for the register button: only the click that raises it to 1 does any work,
     * and a 2-second delayed reset brings it back to 0.
     */
    var countClick = 0
    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS = 2048
    /**
     * Transformation used by encrypt; with PKCS#1 v1.5 padding the plaintext may be at most the
     * key length in bytes minus 11, so an overlong session message makes doFinal throw.
     */
    val CRYPTO_TRANSFORM ="RSA/ECB/PKCS1Padding"
    /**
     * Language tag resolved in attachBaseContext, with a stored "in" mapped to "id"; passed to
     * WrapperLanguage.wrap each time a dialog loads strings.
     */
    var langs = ""
    var rndCode = ""
    /**
     * Currency id sent with the registration; the default matches the only entry added in
     * loadCurrency, and the spinner listener overwrites it on selection.
     */
    var curId = "26"
    /**
     * Domain passed on to MainActivity and saved in the session; set from the intent in onCreate
     * and replaced by getUrlDomain after a successful login.
     */
    var httpUri = ""
    /**
     * Default table for getUrlDomain, which picks entries by fixed position; onCreate replaces it
     * with the intent extra, so the entry order there must match the indexes used in getUrlDomain.
     */
    var httpUri2 = "USD**https://m.usd-site.example/##LAK**https://m.lak-site.example/##MYR**https://m.myr-site.example/##THB**https://m.thb-site.example/##IDR**https://m.idr-site.example/##VND**https://m.vnd-site.example/##INR**https://m.inr-site.example/##MMK**https://m.mmk-site.example/##PKR**https://m.pkr-site.example/##BDT**https://m.bdt-site.example/##SGD**https://m.sgd-site.example/##NPR**https://m.npr-site.example/"
    /**
     * Taken from the intent and passed unchanged into saveSession and the MainActivity intent.
     */
    var newtab = ""
    /**
     * Prefix put in front of the phone digits in via-phone mode; stays "0" until the country
     * spinner reports a selection.
     */
    var countryCode = "0"
    /**
     * Registration mode: 0 normal, 1 via phone, 2 one-click; starts at 1, so via-phone rules apply
     * until the radio group changes.
     */
    var checkedRadio = 1

     private fun hideKeyboard(activity: AppCompatActivity) { // hide keyboard when press tap screen
        // With a focused view the keyboard is hidden for its window token; with none, only the
        // soft input mode below is set, which keeps the keyboard hidden for the window.
        val view = activity.currentFocus
        if (view != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
     }

    /**
     * Builds the queue first because registerRequest and loginRequest add to it; the extras pubIP,
     * httpUri, httpUri2 and newtab are read once here and carried into the login flow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestQueue = Volley.newRequestQueue(this)
        setFullScreen()
        setContentView(R.layout.activity_register)
        // The result is not used here; registerValidate repeats the check and shows a dialog when
        // offline.
        ConnectionDetector().isConnected(this)

        // Tapping the form background restores immersive mode and closes the keyboard.
        findViewById<LinearLayout>(R.id.lnRegisterForm).setOnClickListener {
            setFullScreen()
            hideKeyboard(this)
        }

        // Returns to LoginActivity with slide animations and finishes, so this screen is removed
        // from the back stack.
        findViewById<Button>(R.id.btnBack).setOnClickListener {
            val backIntent = Intent(this, LoginActivity::class.java)
            backIntent.putExtra("hello", "88")
            startActivity(backIntent)
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right)
            finish()
        }

        // getStringExtra returns null for a missing extra, and toString() on null yields the text
        // "null", so these fields then hold that string rather than null.
        val pubip = intent.getStringExtra("pubIP").toString()
        httpUri = intent.getStringExtra("httpUri").toString()
        httpUri2 = intent.getStringExtra("httpUri2").toString()
        newtab = intent.getStringExtra("newtab").toString()

        loadCurrency()

        // Every click shows the progress bar for 2 seconds; only the first click of a burst builds
        // credentials, and every click schedules its own reset of countClick.
        findViewById<View>(R.id.btnRegisterProgress).setOnClickListener {
            findViewById<ProgressBar>(R.id.proRegister).visibility = View.VISIBLE
            countClick++
            if (countClick == 1) {
                // The phone field is required in all three modes, even one-click, because
                // registerValidate checks it too.
                if (findViewById<EditText>(R.id.txtPhoneNum).text.isNotEmpty()){
                    // Leading zeros are dropped after trimming, e.g. " 09812345678" becomes
                    // "9812345678", which passes the 10-digit, starts-with-9 rule in
                    // registerValidate.
                    val phone = findViewById<EditText>(R.id.txtPhoneNum).text.toString().trim().trimStart('0')
                    var username = findViewById<EditText>(R.id.txtaccname).text.toString()
                    // In via-phone mode the account name is the country code plus the phone, e.g.
                    // "977" + "9812345678" gives a 13-character name, inside the 6 to 20 limit.
                    if (checkedRadio == 1){
                        username = countryCode + phone
                    }
                    var password = findViewById<EditText>(R.id.txtpwd).text.toString()

                    // One-click mode ignores the typed name and password and generates both, 8
                    // characters each.
                    if (checkedRadio == 2){
                        username = generateAccount(8)
                        password = generatePassword(8)
                    }
                    // registerRequest runs only after every check passes; on failure the user
                    // already sees a dialog.
                    if (registerValidate(username, phone, password)) {
                        registerRequest(this, username, phone, password, curId, pubip)
                    }
                }
                // The reset runs 2 s later whether or not a request went out, so the button
                // accepts a new attempt after that window.
                Handler().postDelayed({
                    countClick = 0
                }, 2000)
            } else {
                Handler().postDelayed({
                    countClick = 0
                }, 2000)
            }
            Handler().postDelayed({
                findViewById<ProgressBar>(R.id.proRegister).visibility = View.GONE
            }, 2000)
        }

        loadCountryCode()
        // Each mode sets checkedRadio and shows only the fields that mode reads: name and password
        // for normal, password for via phone, neither for one-click.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioNormal -> {
                    checkedRadio = 0
                    findViewById<EditText>(R.id.txtaccname).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.txtpwd).visibility = View.VISIBLE
                }
                R.id.radioViaPhone -> {
                    checkedRadio = 1
                    findViewById<EditText>(R.id.txtaccname).visibility = View.GONE
                    findViewById<EditText>(R.id.txtpwd).visibility = View.VISIBLE
                }
                R.id.radioOneClick -> {
                    checkedRadio = 2
                    findViewById<EditText>(R.id.txtaccname).visibility = View.GONE
                    findViewById<EditText>(R.id.txtpwd).visibility = View.GONE
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the Volley queue's dispatchers so it sends nothing more once the activity is
        // destroyed.
        requestQueue.stop()
    }

    /**
     * Shuffling the 26 letters and taking length of them gives distinct letters, so a length above
     * 26 still returns 26; uses the default random source, not SecureRandom.
     */
    private fun generateAccount(length: Int = 8): String {
        val alphabet = ('a'..'z').toList()
        return alphabet.shuffled().take(length).joinToString("")
    }

    /**
     * Shuffles the 36 lowercase letters and digits with a SecureRandom-backed Kotlin Random and
     * keeps the first length, so characters never repeat and at most 36 come back.
     */
    private fun generatePassword(length: Int = 8): String {
        val alphabet = ('a'..'z').toList()
        val numbers = ('0'..'9').toList()
        val alphanumeric = alphabet + numbers
        return alphanumeric.shuffled(SecureRandom().asKotlinRandom()).take(length).joinToString("")
    }

    /**
     * Builds the country spinner from the parallel namelist and codelist; index i of each must
     * describe the same entry, since the listener reads the code by position.
     */
    private fun loadCountryCode() {

        val clist: ArrayList<CodeModel> = ArrayList()
        val namelist = mutableListOf<String>("+977")
        val codelist = mutableListOf<String>("977")

        for (i in namelist.indices) {
            clist.add(CodeModel(codelist[i], namelist[i]))
        }

        val adapter = CodeAdapter(this, clist)
        findViewById<Spinner>(R.id.spnCountryCode).adapter = adapter
        findViewById<Spinner>(R.id.spnCountryCode).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Only the numeric code is kept; it becomes the prefix of the via-phone username.
                countryCode = clist[position].code
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    /**
     * Posts the signup through RegisterRequest and, on success, chains into loginRequest, so a new
     * account lands straight in MainActivity.
     */
    private fun registerRequest(
        context: Context,
        username: String,
        tel: String,
        password: String,
        currencyId: String,
        ip: String
    ) {
        val url = "https://203.0.113.10/index.php?page=signup_submitter"

        val responseListener = Response.Listener<String> { response ->
            response?.let {
                // The reply must be JSON with string fields code and errMsg; getString throws when
                // either is missing.
                val jsonData = JSONObject(response)
                val code = jsonData.getString("code")
                val errMsg = jsonData.getString("errMsg")

                // Code "1" means the account was created; the same username and password are then
                // used to log in.
                if (code == "1"){
                    loginRequest(this, username, password, ip)
                }else{
                    showMessageRegister(code, errMsg)
                }
            }
        }
        // Network failures are only logged; the user gets no dialog, and the progress bar hides on
        // its 2-second timer.
        val errorListener = Response.ErrorListener { error ->
            Log.d("888", error.message.toString())
        }

        val registerRequest = RegisterRequest(
            url,ip,username,this,
            password,currencyId,tel,responseListener,errorListener
        )
        requestQueue.add(registerRequest)
    }

    /**
     * Hex-encodes the MD5 of the input's UTF-8 bytes; BigInteger drops leading zero digits, so
     * padStart restores the full 32 characters, e.g. a digest starting with byte 0x0a would
     * otherwise lose its first '0'.
     */
    fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        return BigInteger(1, md.digest(input.toByteArray())).toString(16).padStart(32, '0')
    }

    // httpUri2 holds "CURRENCY**url" entries joined by "##"
    fun getUrlDomain(currencyName: String): String {

        // Each case splits httpUri2 on "##", takes the entry at a fixed position, then splits it
        // on "**" and keeps index 1, the URL half; e.g. "LAK" picks entry 1 of the default table.
        // Unknown names fall back to entry 0, and the result is also written to httpUri.
        when (currencyName) {
            "AED" -> {
                httpUri = httpUri2.split("##")[12].split("**")[1]
            }
            "BDT" -> {
                httpUri = httpUri2.split("##")[9].split("**")[1]
            }
            "IDR" -> {
                httpUri = httpUri2.split("##")[4].split("**")[1]
            }
            "INR" -> {
                httpUri = httpUri2.split("##")[6].split("**")[1]
            }
            "LAK" -> {
                httpUri = httpUri2.split("##")[1].split("**")[1]
            }
            "MMK" -> {
                httpUri = httpUri2.split("##")[7].split("**")[1]
            }
            "MYR" -> {
                httpUri = httpUri2.split("##")[2].split("**")[1]
            }
            "NPR" -> {
                httpUri = httpUri2.split("##")[11].split("**")[1]
            }
            "PKR" -> {
                httpUri = httpUri2.split("##")[8].split("**")[1]
            }
            "SGD" -> {
                httpUri = httpUri2.split("##")[10].split("**")[1]
            }
            "THB" -> {
                httpUri = httpUri2.split("##")[3].split("**")[1]
            }
            "TWD" -> {
                httpUri = httpUri2.split("##")[12].split("**")[1]
            }
            "USD" -> {
                httpUri = httpUri2.split("##")[0].split("**")[1]
            }
            "VND" -> {
                httpUri = httpUri2.split("##")[5].split("**")[1]
            }
            else -> {
                httpUri = httpUri2.split("##")[0].split("**")[1]
            }
        }

        return httpUri
    }

    /**
     * Logs in with the given credentials; on code "1" it picks the domain, stores the credentials,
     * builds and encrypts the session string and opens MainActivity; any other code shows the
     * matching login dialog.
     */
    fun loginRequest(context: Context, username: String, password: String, pip: String) {

        val url = "https://203.0.113.10/index.php?page=login_submitter"

        val responseListener = Response.Listener<String> { response ->
            response?.let {
                val gson = Gson()
                // Gson maps the reply onto UserEntity.MineUserInfo; code and the data fields are
                // read from that object.
                val userInfo = gson.fromJson(response, UserEntity.MineUserInfo::class.java)
                val code = userInfo.code

                if (code == "1"){
                    val vars = GlobalVariable()
                    val gweb_id = vars.gweb_id
                    val usernames = userInfo.data.username
                    val fromwhere = vars.fromWhere
                    val session_id = userInfo.data.session_id
                    val user_id = userInfo.data.user_id
                    val currency_name = userInfo.data.currency_name

                    // The domain is chosen from the account's currency before the session is
                    // saved, so saveSession and MainActivity get the same value.
                    httpUri = getUrlDomain(currency_name)
                    // Stores the plain username and password in this activity's own preference
                    // file.
                    savePreferences(usernames, password)

                    val pub = vars.pubKey

                    // Seven fields are joined with "**" in a fixed order and encrypted as one
                    // block by encrypt.
                    val msg = "$gweb_id**$usernames**$password**$pip**$fromwhere**$session_id**$user_id"
                    try {
                        val key = this.encrypt(msg,pub)
                        // Swaps '+', '/' and '=' for '.', '_' and '-'; anything that decodes the
                        // key must undo this swap first.
                        val keys = key.replace("+",".").replace("/","_").replace("=","-")
                        // The session is saved before MainActivity starts, so the stored values
                        // and the intent extras match.
                        saveSession(user_id,session_id,keys,httpUri,newtab)

                        val userIntent = Intent(this, MainActivity::class.java)
                        userIntent.putExtra("userid",user_id)
                        userIntent.putExtra("sessid",session_id)
                        userIntent.putExtra("keys",keys)
                        userIntent.putExtra("httpUri",httpUri)
                        userIntent.putExtra("newtab",newtab)
                        userIntent.putExtra("currency",currency_name)
                        userIntent.putExtra("created","ok")
                        startActivity(userIntent)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        finish()

                        // Resets the debounce counter at once instead of waiting for the 2-second
                        // timer.
                        countClick = 0
                    }catch (e: Exception){
                        Log.d("888key",e.message.toString())
                    }
                }else{
                    // Here the code comes from the server, so "1" never reaches showMessageLogin
                    // from this path.
                    showMessageLogin(code)
                }
            }
        }
        val errorListener = Response.ErrorListener { error ->
            Log.d("888", error.message.toString())
        }

        val loginRequest = LoginRequest(
            url,pip,username,this,
            password,responseListener,errorListener
        )
        requestQueue.add(loginRequest)
    }

    /**
     * Runs checks in a fixed order and stops at the first failure, showing one dialog and focusing
     * the field involved: connectivity, both empty, name empty, name length 6 to 20, password
     * length 6 to 20, then phone. For example, a 5-character name fails at the name-length step
     * even when the phone is also wrong.
     */
    private fun registerValidate(username : String, tel : String, password : String): Boolean {

        // Strings come from a context wrapped with langs, so dialogs follow the stored language.
        val localizedContext = WrapperLanguage.wrap(this,langs)
        val resources = localizedContext.resources

        if (!ConnectionDetector().isConnected(this)) {
            // In showMessageLogin, local code "1" is the no-internet dialog.
            showMessageLogin("1")
            return false
        }

        if (username.isEmpty() && password.isEmpty()) {
            val title = resources.getString(R.string.Incorrect)
            val msg = resources.getString(R.string.Please_input_your_data)
            alertDialog(title, msg)
            findViewById<EditText>(R.id.txtaccname).requestFocus()
            return false
        }

        if (username.isEmpty()) {
            val title = resources.getString(R.string.Incorrect)
            val msg = resources.getString(R.string.please_enter_data_username)
            alertDialog(title, msg)
            findViewById<EditText>(R.id.txtaccname).requestFocus()
            return false
        }

        if(username.length < 6 || username.length > 20) {
            val title = resources.getString(R.string.Incorrect)
            val msg = resources.getString(R.string.please_enter_data_username)
            alertDialog(title, msg)
            findViewById<EditText>(R.id.txtaccname).requestFocus()
            return false
        }

        if(password.length < 6 || password.length > 20) {
            val title = resources.getString(R.string.Incorrect)
            val msg = resources.getString(R.string.please_enter_data_password)
            alertDialog(title, msg)
            findViewById<EditText>(R.id.txtpwd).requestFocus()
            return false
        }

        // The phone must be exactly 10 characters starting with 9, after the click handler has
        // trimmed leading zeros; whether they are all digits is not checked here.
        if (tel.isEmpty() || !tel.startsWith("9") || tel.length != 10) {
            val title = resources.getString(R.string.Incorrect)
            val msg = resources.getString(R.string.Invalid_phone_number)
            alertDialog(title, msg)
            findViewById<EditText>(R.id.txtPhoneNum).requestFocus()
            return false
        }

        if (password.isEmpty()) {
            val title = resources.getString(R.string.Incorrect)
            val msg = resources.getString(R.string.please_enter_data_password)
            alertDialog(title, msg)
            findViewById<EditText>(R.id.txtpwd).requestFocus()
            return false
        }
        return true
    }

    /**
     * Runs before onCreate; creates myPreference from the raw base context and sets langs, which
     * the dialogs reuse. The base is wrapped with the stored value as is, while langs maps "in" to
     * "id"; a null stored language makes the !! throw.
     */
    override fun attachBaseContext(newBase: Context?){
        myPreference = MyPreference(newBase!!)
        val langPfr = myPreference.getLanguage()

        langs = if (langPfr == "in") { // if indonesia is"in" but ina in val id correct code
            "id"
        } else {
            langPfr.toString()
        }

        val multiLanguageContext = WrapperLanguage.wrap(newBase, langPfr!!)
        super.attachBaseContext(multiLanguageContext)
    }

    fun showMessageLogin(code: String){
        // Maps a result code to a localized title and message. Negative codes come from the login
        // reply, while "1" to "4" are local codes, "1" being the no-internet case raised by
        // registerValidate; any other code shows the retry message.
        val localizedContext = WrapperLanguage.wrap(this,langs)
        val resources = localizedContext.resources
        when (code) {
            "-1" -> {
                val title = resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.Empty_some_data_requirement)
                alertDialog(title, msg)
            }
            "-20", "-21" -> {
                val title = resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.Username_and_password_not_match)
                alertDialog(title, msg)
            }
            "-22" -> {
                val title = resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.User_suspended)
                alertDialog(title, msg)
            }
            "-25" -> {
                val title = resources.getString(R.string.Please_waiting)
                val msg = resources.getString(R.string.Loginmany)
                alertDialog(title, msg)
            }
            "1" -> {
                val title = resources.getString(R.string.No_internet_connection)
                val msg = resources.getString(R.string.Please_turn_on_your_internet)
                alertDialog(title, msg)
            }
            "2" -> {
                val title = resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.Please_input_again)
                alertDialog(title, msg)
            }
            "3" -> {
                val title = resources.getString(R.string.Data_empty)
                val msg = resources.getString(R.string.Please_input_your_data)
                alertDialog(title, msg)
            }
            "4" -> {
                val title = resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.your_code_not_match)
                alertDialog(title, msg)
            }
            else -> {
                val title = resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.Please_input_again)
                alertDialog(title, msg)
            }
        }
    }

    /**
     * Maps registration error codes to localized warnings; "-34" and "-341" share one message, and
     * any unknown code shows the server's errMsg text as is.
     */
    fun showMessageRegister(code: String ,errMsg: String){
        val localizedContext = WrapperLanguage.wrap(this,langs)
        val resources = localizedContext.resources
            when (code) {
                "-1" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.User_names_containing_special_symbols)
                    alertDialog(title, msg)
                }
                "-2" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Bank_account_unavailable)
                    alertDialog(title, msg)
                }
                "-3" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Incorrect_information)
                    alertDialog(title, msg)
                }
                "-7" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Field_referral_cannot_empty)
                    alertDialog(title, msg)
                }
                "-9" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Full_name_has_been_used)
                    alertDialog(title, msg)
                }
                "-13" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Invalid_verification_code)
                    alertDialog(title, msg)
                }
                "-20" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Line_can_only_contain_alphanumeric)
                    alertDialog(title, msg)
                }
                "-30" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Invalid_contact_number)
                    alertDialog(title, msg)
                }
                "-31" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Username_has_been_used)
                    alertDialog(title, msg)
                }
                "-33" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Phone_number_has_been_used)
                    alertDialog(title, msg)
                }
                "-34","-341" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Bank_account_number_has_been_used)
                    alertDialog(title, msg)
                }
                "-35" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Bank_account_name_has_been_used)
                    alertDialog(title, msg)
                }
                "-36" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Email_has_been_used)
                    alertDialog(title, msg)
                }
                "-38" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Incorrect)
                    alertDialog(title, msg)
                }
                "-330" -> {
                    val title = resources.getString(R.string.Warnning)
                    val msg = resources.getString(R.string.Invalid_phone_number)
                    alertDialog(title, msg)
                }
                else -> {
                    val title = resources.getString(R.string.Incorrect)
                    val msg = errMsg
                    alertDialog(title, msg)
                }
            }
    }

    private fun alertDialog(title : String, msg : String) {
        // The dialog is shown before its texts are filled; this works because setView keeps a
        // reference to this same dialogView.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet, null)
        val dialog = AlertDialog.Builder(this)
        dialog.setView(dialogView)
        val b = dialog.show()

        dialogView.findViewById<TextView>(R.id.tvTitle).text = title
        dialogView.findViewById<TextView>(R.id.tvContent).text = msg

        // The size is fixed in pixels, so the dialog's apparent size changes with screen density.
        b.window!!.setLayout(700,600)
        b.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT)) // remove corner of background after layout

        // Close only dismisses; dismiss does not trigger the cancel listener, so immersive mode is
        // not restored on this path.
        dialogView.findViewById<Button>(R.id.btnCloseInternet).setOnClickListener {
            b.dismiss()
        }
        dialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            b.dismiss()
            setFullScreen()
        }
        // A back press or an outside tap cancels the dialog and brings immersive mode back.
        b.setOnCancelListener {
            setFullScreen()
        }
    }

    /**
     * Offers one currency; its id matches the curId default, so registration sends the same id
     * whether or not the listener fires.
     */
    private fun loadCurrency() {

        val clist: ArrayList<UserModel> = ArrayList()

        clist.add(UserModel("26","NPR"))

        val adapter = CustomAdapter(this, clist)
        findViewById<Spinner>(R.id.spnCurrency).adapter = adapter
        findViewById<Spinner>(R.id.spnCurrency).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                curId = clist[position].id
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    /**
     * Linear scan that compares each entry's name with equals; returns true on the first match and
     * false for an empty list.
     */
    fun contains(list: ArrayList<UserModel>, names: String): Boolean {
        for (i in list) {
            if (i.name.equals(names)) {
                return true
            }
        }
        return false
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
     * Parses the key, encrypts the UTF-8 bytes of message as a single RSA block and returns Base64
     * in Base64.DEFAULT form, which wraps long output with newlines.
     */
    fun encrypt(message: String, key: String): String {
        val publicKey: PublicKey = toPublickey(key)
        val cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val cipherText = cipher.doFinal(message.toByteArray(StandardCharsets.UTF_8))
        return Base64.encodeToString(cipherText, Base64.DEFAULT)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun toPublickey(key: String): PublicKey {
        val publicKeyBytes: ByteArray = Base64.decode(key, Base64.DEFAULT)
        val x509KeySpec = X509EncodedKeySpec(publicKeyBytes)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
        return keyFactory.generatePublic(x509KeySpec)
    }

    /**
     * getPreferences writes to a file named after this activity class, separate from my_prefs;
     * apply() saves in the background.
     */
    fun savePreferences(username: String, password: String) {
        val sharedPreferences = this.getPreferences(Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("username", username)
        editor.putString("password", password)
        editor.apply()
    }

    /**
     * Writes the session fields to the shared my_prefs file with the current time in milliseconds
     * as login_time; apply() commits asynchronously, and a later save with the same keys replaces
     * these values.
     */
    fun saveSession(uid: String, sid: String,keys: String,httpU: String, newtab: String) {

        val sharedPreferences = this.getSharedPreferences(
            "my_prefs", Context.MODE_PRIVATE);
        val editor: SharedPreferences.Editor = sharedPreferences.edit();
        editor.putString("shareUid", uid);
        editor.putString("shareSid", sid);
        editor.putString("shareKeys", keys);
        editor.putString("shareHttpUri", httpU);
        editor.putString("shareNewtab", newtab);
        editor.putLong("login_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode; the layout flags lay content
     * out as if the bars were hidden, so it does not shift when they reappear. Called on create,
     * on form taps and after dialogs.
     */
    private fun setFullScreen(){
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

}
