/*
 * Stand-in for the servers that the app talks to and that can't be had here: the game's server
 * (app_info, signup_submitter, login_submitter and creadit_submitter) and the public-IP service
 * (api.ipify.org). It is not the operator's server: a small in-process one for the tests and the
 * start, keeping accounts and sessions in memory and computing every answer from the request and
 * that state. The app reaches it unchanged through the JVM's proxy settings (pom.xml): it listens
 * on ::1 at https.proxyPort and answers CONNECT for the game server's addresses and api.ipify.org
 * with TLS under a self-signed certificate (target/stub-tls.jks, made by build/resources.sh and
 * trusted through javax.net.ssl.trustStore).
 */
package com.kg.k9win.stubs

import com.google.gson.Gson
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.KeyStore
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

object StandIn {
    /** The Android version that app_info reports (field 12 of android_version): the app's by default. */
    @Volatile
    var androidVersion: String = System.getProperty("stub.androidVersion", "1.0")

    /** A page and the body that it answers with instead, as a broken server would; null: none. */
    @Volatile
    var brokenAnswer: Pair<String, String>? = null

    /** The game server's addresses in the app's URLs. */
    private val GAME_HOSTS = setOf("203.0.113.10", "203.0.113.70")

    const val ANDROID_LINK = "https://download.site.example/app.apk"
    val NEW_TAB = listOf("t.me", "wa.me")

    /** The currency-to-site table, in the order that the app's getUrlDomain indexes it. */
    val CURRENCIES = listOf("USD", "LAK", "MYR", "THB", "IDR", "VND", "INR", "MMK", "PKR", "BDT", "SGD", "NPR", "TWD")
    private val CURRENCY_IDS = mapOf("26" to "NPR")

    fun siteOf(currency: String) = "https://m.${currency.lowercase()}.site.example"

    private class Account(val userId: String, val username: String, val password: String,
                          val currencyId: String, val tel: String) {
        var sessionId = ""
    }

    private val accounts = LinkedHashMap<String, Account>()
    private var server: ServerSocket? = null

    /** Starts listening once per JVM; later calls do nothing. */
    @Synchronized
    fun start() {
        if (server != null) return
        val socket = ServerSocket(System.getProperty("https.proxyPort").toInt(), 50, InetAddress.getByName("::1"))
        server = socket
        thread(isDaemon = true, name = "stand-in") {
            while (true) {
                val client = socket.accept()
                thread(isDaemon = true) { client.use { serve(it) } }
            }
        }
    }

    private fun serve(socket: Socket) {
        val target = readHead(socket.getInputStream()).first.split(" ")
        val host = target[1].substringBefore(':')
        if (target[0] != "CONNECT" || (host != "api.ipify.org" && host !in GAME_HOSTS)) {
            return reply(socket.getOutputStream(), 403, "")
        }
        socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
        val tls = tlsContext.socketFactory.createSocket(socket, null, socket.port, false) as SSLSocket
        tls.useClientMode = false
        val (requestLine, headers) = readHead(tls.inputStream)
        if (host == "api.ipify.org") {
            // This always answers JSON holding the address that opened this socket, which is the
            // loopback ::1 that the proxied connection comes from, and it ignores the request
            // line's query. The real api.ipify.org answers with the caller's public address, and
            // it sends plain text unless the request asks for format=json.
            reply(tls.outputStream, 200, Gson().toJson(mapOf("ip" to socket.inetAddress.hostAddress)))
        } else {
            val body = String(tls.inputStream.readNBytes(headers["content-length"]?.toInt() ?: 0))
            val params = formOf(requestLine.split(" ")[1].substringAfter('?', "")) + formOf(body)
            val page = params["page"] ?: ""
            val broken = brokenAnswer
            val answer = if (broken?.first == page) broken.second else answer(page, params)?.let { Gson().toJson(it) }
            if (answer == null) reply(tls.outputStream, 404, "") else reply(tls.outputStream, 200, answer)
        }
        tls.close()
    }

    /** The game server's answer to one page, or null for a page it doesn't have. */
    @Synchronized
    fun answer(page: String, params: Map<String, String>): Map<String, Any>? = when (page) {
        "app_info" -> mapOf("code" to "1", "errMsg" to "", "data" to mapOf(
            "domain" to CURRENCIES.joinToString("##") { "$it**${siteOf(it)}" },
            "logo" to "", "app_icon" to "", "ios_link_cn" to "", "ios_link" to "",
            "android_link" to ANDROID_LINK, "download_page" to "", "dir" to "", "app_name" to "k9win",
            "ios_version" to "", "android_version" to (List(11) { "" } + androidVersion).joinToString("#"),
            "new_tab" to NEW_TAB))
        "signup_submitter" -> signUp(params)
        "login_submitter" -> logIn(params["username"] ?: "", params["password"] ?: "")
        "creadit_submitter" -> {
            val held = accounts.values.any { it.userId == params["user_id"] && it.sessionId == params["session_id"] }
            if (held) mapOf("code" to "1", "msg" to "") else mapOf("code" to "-1", "msg" to "Session ended")
        }
        else -> null
    }

    private fun signUp(params: Map<String, String>): Map<String, Any> {
        val tel = params["tel"] ?: ""
        val currencyId = params["currency"] ?: ""
        var username = params["useracc"] ?: ""
        if (username.isEmpty()) {
            var n = accounts.size
            do username = "guest%04d".format(++n) while (username in accounts)
        }
        return when {
            username in accounts -> failure("-31", "Username has been used")
            tel.isNotEmpty() && accounts.values.any { it.tel == tel } -> failure("-33", "Phone number has been used")
            currencyId !in CURRENCY_IDS -> failure("-3", "Incorrect information")
            else -> {
                accounts[username] = Account("${1000 + accounts.size}", username, params["passwd"] ?: "", currencyId, tel)
                mapOf("code" to "1", "errMsg" to "", "data" to mapOf("username" to username))
            }
        }
    }

    private fun logIn(username: String, password: String): Map<String, Any> {
        val account = accounts[username]
        if (account == null || account.password != password) return failure("-20", "Username and password not match")
        account.sessionId = UUID.randomUUID().toString().replace("-", "")
        return mapOf("code" to "1", "errMsg" to "", "data" to mapOf(
            "user_id" to account.userId, "session_id" to account.sessionId, "username" to account.username,
            "id_mod_currency" to account.currencyId, "currency_name" to CURRENCY_IDS.getValue(account.currencyId),
            "tel" to account.tel, "password" to account.password))
    }

    private fun failure(code: String, message: String) = mapOf("code" to code, "errMsg" to message)

    /** The site's private half of GlobalVariable's public key (PKCS#8, Base64). */
    private const val PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDGF/BUC7J5Nv6/DlXZj70P0TyxoCub+RPIeS82h5eD3gUGbJivFieSZB1D6vHN+jw1q+U6ouH4Vz0fPyAUWp36uwOui5PGgf/rqO1HFq+ZFU6yH0PugZJBIxdGjut2aCgfVROEaDx3dsrhL0z99IqkHyZmqTqyL6XgaOW99RHktYLxt6shkOVcWJhIic8swuZlwYG5kXChnwZW5JrgDkNjui/dIYVYP4wT/BkF3MhLJ4PTCfB/gDGi5jHxGLIvJ23gFpK7+ebnnUHa0Ei4hru4FMeaWTJcsuEnQH0p2bBU37RtN3kCDzJ/+CcfN+2zEff4/sZi8Pstu/w2jpUhRRQDKiZCBTXEdlCOLotpcazX4cv31RM3Ec1gAOvByaTmGFqhJX0rJTZrsDGb15jBy2HtqQf+dqSmSwWdtUC59ZaiMWCmO1D3Q7Ocu+zxCJnkZ33nkpjzeRrGS14jWsQl09h1GiznoKDM3+zyLorhyMNB9NYarFsFbcwYia7bmoHZACif4WmC/hTmY49EkygRt0QMHQOr51GUqvTLsRNFMa2qTxA+GUuRo/SuTj/T5AT2DZOib9Pahr/lgm8Xorra8pqKEc8Q9b8xWnNe8AfCiBeYnO9zecr7ET8q2kA1H9pgGfoLrQ0E7xKBHHX8/ltzuWLmL+BJd47s9E6/o+HTxnab++vTF/uaftlP5CVLtTKxevvhqBjGCPEbf5vJy4s+z4ivwvVeKthUYWnpyPoUGLlgxuTsIg42Tde9B5yoB1LVCC+eEWriY4sEwZ2fYs1BMcsBQxm9iB2Ve946OP9j4N6pnb/GeRJ0xcGsbuQ5TMopqTu/2DbbiGubKhQX8GXrJWVkVICXwksJdrkuDJAA8WUWmGZNl2F5AcpU6kBWsDj5PJCAELaz6F/br/Nc/rYxZVwLhaJRGCwuBOPvCDekPtavPyH7+E20cSRAFCQZLEiHjOlkchmt69tdZHc/mjFyimd8b2suMBH5+NT6omPEnOfOBPfs8ORjleu2228Sk0Y3ExaXSnLZSL1fP0PFbsdlu2QF/cWVeUAblrufxVD3YnNqZjMksdXfgRDL4uDvlbwQWfNNdAJtqM4HKoMJi8wLAcpa3NcybrQlw96S5zqxHFFGOl+B2AjyFksiTwT96Oy6MGuZRbBTIWs9dIrMFHpQ/jVCjF9q6427tMVZ3DpQWnlTq91Zqmr6sYMW9QV9O36hl0Eq3y3ycUBMvN/UgKnMxM8wB5egYmoiDj82aWAw3+jWesZuVI65EHfsszHCJoYj2vNNwzMCYb6lzZEEc+DhXwgiW0JzweoOiDDBjFPSNPPKQt9XuKdElDquyl+36pEMWaLtymAYhmAL2AnLUKCWuLiYF0wuONCkzgvGAGHLfbRCe1b060XmUmX/DzNTMsG02YLIWfCq53xasjfy2Ow/WnsKS5OAQ96XytRU9ykHnaodxjt488Rt0Ydk9yQwQJRBCdf3/tI2LrA8W4boo3v87fQ32eWcoy1s9/MkY+U4Hj78I+0yqvHejHBUJAp9bkBjnyI5vpw9cYnW1hdKP+OqIl+IuqXlXSoVQ0icG5V="

    /** Reads a secretToken back as the site does: the text that the app encrypted. */
    fun readToken(token: String): String {
        val bytes = Base64.getMimeDecoder().decode(token.replace(".", "+").replace("_", "/").replace("-", "="))
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, key)
        return String(cipher.doFinal(bytes))
    }

    private val tlsContext: SSLContext by lazy {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val store = KeyStore.getInstance("JKS")
        store.load(java.io.FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password)
        val keys = KeyManagerFactory.getInstance("SunX509")
        keys.init(store, password)
        SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }

    private fun readHead(input: InputStream): Pair<String, Map<String, String>> {
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b < 0) break
            head.append(b.toChar())
        }
        val lines = head.trim().lines()
        val headers = lines.drop(1).associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        return lines.first() to headers
    }

    private fun formOf(text: String): Map<String, String> = text.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun reply(output: OutputStream, status: Int, body: String) {
        val bytes = body.toByteArray()
        output.write(("HTTP/1.1 $status ${if (status == 200) "OK" else "Error"}\r\n" +
                "Content-Type: application/json; charset=utf-8\r\nContent-Length: ${bytes.size}\r\n" +
                "Connection: close\r\n\r\n").toByteArray() + bytes)
        output.flush()
    }
}
