/*
 * Builds a Volley POST whose form Volley asks getParams for when it sends the request, filled from
 * the constructor's account values and GlobalVariable's fixed ids.
 */
package com.kg.k9win

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * Posts a login as LandingActivity's own login request does.
 */
class LoginRequest(
    url: String,
    private val ip: String,
    private val username: String,
    private val activity: RegisterActivity,
    private val password: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.POST, url, listener, errorListener) {

    override fun getParams(): Map<String, String> {
        val global = GlobalVariable()
        val from = global.fromWhere
        val params = HashMap<String, String>()
        params.put("username", username)
        // The password goes out only as activity.md5(password), not as typed.
        params.put("password", activity.md5(password))
        params.put("web_id", global.gweb_id)
        // Joins the address with the source, e.g. ip "0:0:0:0:0:0:0:1" gives "0:0:0:0:0:0:0:1 -
        // android".
        params.put("IP", "$ip - $from")
        params.put("from", from)
        return params
    }
}
