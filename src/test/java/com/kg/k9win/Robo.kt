package com.kg.k9win

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.kg.k9win.adapter.MyPreference
import com.kg.k9win.stubs.StandIn
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper until done() holds: Volley posts the servers' answers to it from its threads. */
fun waitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Lets the app's clock run on, with what its handlers posted for that time. */
fun passSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

fun nextStarted(activity: Activity): Intent {
    var started: Intent? = null
    waitUntil { started = shadowOf(activity).nextStartedActivity; started != null }
    return started!!
}

fun dialogText(id: Int): String = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

fun english() {
    val preference = MyPreference(RuntimeEnvironment.getApplication())
    preference.setLanguage("en")
    preference.setLanguageIndex(1)
}

/** LandingActivity once it knows the public IP and the server's app info. */
fun readyLanding(): LandingActivity {
    StandIn.start()
    val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
    waitUntil { landing.apiVersion.isNotEmpty() && landing.getPreferences(Context.MODE_PRIVATE).contains("publicip") }
    passSeconds(3)
    return landing
}

/** LoginActivity once it knows the public IP and the server's app info. */
fun readyLogin(): LoginActivity {
    StandIn.start()
    val login = Robolectric.buildActivity(LoginActivity::class.java, Intent()).setup().get()
    waitUntil { login.apiVersion.isNotEmpty() && login.getPreferences(Context.MODE_PRIVATE).contains("publicip") }
    passSeconds(3)
    return login
}

/** Guest Login on a ready LandingActivity: the Intent of the screen that it opens. */
fun guestLogin(landing: LandingActivity = readyLanding()): Intent {
    landing.findViewById<View>(R.id.btnGuestLogin).performClick()
    return nextStarted(landing)
}
