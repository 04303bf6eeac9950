package com.kg.k9win

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.kg.k9win.stubs.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LandingActivityTest {

    /**
     * Nothing in this test saves a language, so the expected Devanagari labels and the
     * k9win_logo_hi drawable are what the screen shows by default; createdFromResId tells which
     * drawable the ImageView was given.
     */
    @Test
    fun showsLogoAndBothButtonsInTheSavedLanguage() {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        assertTrue(landing.findViewById<View>(R.id.btnGuestLogin).isShown)
        assertTrue(landing.findViewById<View>(R.id.btnLandLogin).isShown)
        assertEquals("अतिथि लगइन", landing.findViewById<TextView>(R.id.tvGuest).text.toString())
        assertEquals("लगइन", landing.findViewById<TextView>(R.id.tvLanding).text.toString())
        val logo = landing.findViewById<ImageView>(R.id.ivLogo).drawable
        assertEquals(R.drawable.k9win_logo_hi, shadowOf(logo).createdFromResId)
    }

    /**
     * The clicks come straight after setup, before any looper idling could deliver the public-IP
     * answer, so neither may open a screen or a dialog.
     */
    @Test
    fun buttonsDoNothingUntilThePublicIpIsKnown() {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.findViewById<View>(R.id.btnGuestLogin).performClick()
        landing.findViewById<View>(R.id.btnLandLogin).performClick()
        assertNull(shadowOf(landing).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun startSavesThePublicIpAndLoadsAppInfo() {
        val landing = readyLanding()
        assertEquals("0:0:0:0:0:0:0:1", landing.getPreferences(Context.MODE_PRIVATE).getString("publicip", ""))
        assertEquals("1.0", landing.apiVersion)
        assertEquals(StandIn.siteOf("NPR"), landing.httpUri)
        assertEquals("t.me##wa.me", landing.newtab)
    }

    @Test
    fun firstGuestLoginRegistersAndLaterOnesLogInWithTheSavedAccount() {
        val landing = readyLanding()
        val first = guestLogin(landing)
        assertEquals(MainActivity::class.java.name, first.component!!.className)
        assertEquals("NPR", first.getStringExtra("currency"))
        assertEquals(StandIn.siteOf("NPR"), first.getStringExtra("httpUri"))
        // The generated account is kept in LandingActivity's own preferences; the password is
        // expected to be 8 characters.
        val username = landing.getPreferences(Context.MODE_PRIVATE).getString("username", "")!!
        val password = landing.getPreferences(Context.MODE_PRIVATE).getString("password", "")!!
        assertTrue(username.startsWith("guest"))
        assertEquals(8, password.length)
        val sid = first.getStringExtra("sessid")!!
        val uid = first.getStringExtra("userid")!!
        // The decrypted token is the "**"-joined list web id, username, password, IP, source,
        // session id and user id, and must agree with the intent's own extras.
        assertEquals(listOf("1", username, password, "0:0:0:0:0:0:0:1", "android", sid, uid),
            StandIn.readToken(first.getStringExtra("keys")!!).split("**"))
        assertEquals(sid, landing.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("shareSid", ""))

        val again = guestLogin()
        assertEquals(username, StandIn.readToken(again.getStringExtra("keys")!!).split("**")[1])
        assertNotEquals(sid, again.getStringExtra("sessid"))
    }

    /**
     * english() makes the dialog text English; a null active network makes the connection check
     * fail, so no screen may open.
     */
    @Test
    fun guestLoginWithoutConnectionShowsTheNoInternetDialog() {
        english()
        val landing = readyLanding()
        val connectivity = landing.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        landing.findViewById<View>(R.id.btnGuestLogin).performClick()
        assertEquals("No internet connection", dialogText(R.id.tvTitle))
        assertNull(shadowOf(landing).nextStartedActivity)
    }

    /**
     * With 9.9 reported before readyLanding loads app info, the server's version differs from the
     * app's, so Guest Login is expected to show the install dialog whose button opens
     * ANDROID_LINK.
     */
    @Test
    fun anotherServerVersionShowsTheInstallPromptThatOpensTheLink() {
        StandIn.androidVersion = "9.9"
        try {
            val landing = readyLanding()
            landing.findViewById<View>(R.id.btnGuestLogin).performClick()
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnInstall).performClick()
            val install = shadowOf(landing).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals(Uri.parse(StandIn.ANDROID_LINK), install.data)
        } finally {
            // StandIn is one object for the whole JVM, so the version is put back for the tests
            // that follow.
            StandIn.androidVersion = "1.0"
        }
    }
}
