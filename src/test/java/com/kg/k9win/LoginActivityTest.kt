package com.kg.k9win

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.kg.k9win.adapter.MyPreference
import com.kg.k9win.stubs.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun languageSwitchesTheScreenAtOnceAndIsRememberedForTheNextOne() {
        val landing = readyLanding()
        landing.findViewById<View>(R.id.btnLandLogin).performClick()
        val opened = nextStarted(landing)
        assertEquals(LoginActivity::class.java.name, opened.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, opened).setup().get()
        val loginText = login.findViewById<TextView>(R.id.tvProgressbar)
        assertEquals("v1.0", login.findViewById<TextView>(R.id.tvVersion).text.toString())
        assertEquals("लगइन", loginText.text.toString())

        // setSelection only posts the selection callback, so the looper is idled before the labels
        // are read; index 1 is the entry for English, the same index english() saves.
        login.findViewById<Spinner>(R.id.spinnerFlag).setSelection(1)
        shadowOf(login.mainLooper).idle()
        assertEquals("Login", loginText.text.toString())
        assertEquals("Register", login.findViewById<Button>(R.id.btnRegister).text.toString())
        assertEquals(R.drawable.k9win_logo_en,
            shadowOf(login.findViewById<ImageView>(R.id.ivLogo).drawable).createdFromResId)
        assertEquals("en", MyPreference(login).getLanguage())

        // A fresh LoginActivity, and the RegisterActivity it opens, show English without touching
        // the spinner, since the choice was saved through MyPreference.
        val ready = readyLogin()
        ready.findViewById<Button>(R.id.btnRegister).performClick()
        val register = Robolectric.buildActivity(RegisterActivity::class.java, nextStarted(ready)).setup().get()
        assertEquals("Back", register.findViewById<Button>(R.id.btnBack).text.toString())
    }

    @Test
    fun registerOpensOnceTheServerNoLongerReportsAnotherVersion() {
        StandIn.androidVersion = "9.9"
        try {
            val login = readyLogin()
            StandIn.androidVersion = "1.0"
            login.findViewById<Button>(R.id.btnRegister).performClick()
            assertEquals(RegisterActivity::class.java.name, nextStarted(login).component!!.className)
        } finally {
            StandIn.androidVersion = "1.0"
        }
    }

    /**
     * A touch that starts 20 px from the left edge and moves right along the same row to 300 px is
     * expected to finish the screen.
     */
    @Test
    fun swipeRightFromTheLeftEdgeGoesBack() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val start = SystemClock.uptimeMillis()
        login.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 20f, 400f, 0))
        login.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, 150f, 400f, 0))
        login.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, 300f, 400f, 0))
        assertTrue(login.isFinishing)
    }

    @Test
    fun logsInARegisteredAccountAndShowsTheOtherAnswers() {
        english()
        val login = readyLogin()
        StandIn.answer("signup_submitter", mapOf("useracc" to "player01", "passwd" to login.md5("secret12"), "currency" to "26"))
        val button = login.findViewById<View>(R.id.btnLoginProgress)
        // Both fields are still empty here, so the first click gives the "Data empty" dialog.
        button.performClick()
        assertEquals("Data empty", dialogText(R.id.tvTitle))

        login.findViewById<EditText>(R.id.txtusername).setText("player01")
        login.findViewById<EditText>(R.id.txtpwd).setText("wrong12")
        button.performClick()
        waitUntil { dialogText(R.id.tvContent) == "Username and password not match" }

        login.findViewById<EditText>(R.id.txtpwd).setText("secret12")
        button.performClick()
        val main = nextStarted(login)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("player01", StandIn.readToken(main.getStringExtra("keys")!!).split("**")[1])
        assertEquals(StandIn.siteOf("NPR"), main.getStringExtra("httpUri"))

        // A new LoginActivity fills in the last account that logged in.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("player01", again.findViewById<EditText>(R.id.txtusername).text.toString())
        assertEquals("secret12", again.findViewById<EditText>(R.id.txtpwd).text.toString())

        // Started with a "hello" extra, the screen is expected to leave both fields empty instead.
        val loggedOut = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("hello", "99")).setup().get()
        assertEquals("", loggedOut.findViewById<EditText>(R.id.txtusername).text.toString())
        assertEquals("", loggedOut.findViewById<EditText>(R.id.txtpwd).text.toString())
    }
}
