/*
 * Builds a Volley sign-up POST whose form, made by getParams when Volley sends it, uses the
 * sign-up field names useracc and passwd rather than the login ones, plus the chosen currency id
 * and phone.
 */
package com.kg.k9win

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * Posts a sign-up as LandingActivity's own register request does, with the phone number as tel.
 */
class RegisterRequest(
    url: String,
    private val ip: String,
    private val username: String,
    private val activity: RegisterActivity,
    private val password: String,
    private val currencyId: String,
    private val tel: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.POST, url, listener, errorListener) {

    override fun getParams(): Map<String, String> {
        val global = GlobalVariable()
        val from = global.fromWhere
        val params = HashMap<String, String>()
        params.put("web_id", global.gweb_id)
        params.put("useracc", username)
        // Goes through activity.md5 as in LoginRequest, so a later login with the same password
        // sends the same value that sign-up stored.
        params.put("passwd", activity.md5(password))
        params.put("currency", currencyId)
        params.put("tel", tel)
        // captcha and affiliate_id are fixed strings, the same on every request.
        params.put("captcha", "000000")
        params.put("IP", "$ip - $from")
        params.put("from", from)
        params.put("affiliate_id", "117704")
        return params
    }
}
