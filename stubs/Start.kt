/*
 * The start: Robolectric stands in for the phone (the app's host here). Starts the stand-in
 * servers (StandIn), launches the app's launcher activity, prints the texts that its screen
 * shows once the public IP and the app info have arrived, and saves a screenshot of it as
 * target/landing.png. Run with: mvn -q test -Dtest=Start
 */
package com.kg.k9win.stubs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.kg.k9win.LandingActivity
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        StandIn.start()
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 15000
        while ((activity.apiVersion.isEmpty() || !activity.getPreferences(Context.MODE_PRIVATE).contains("publicip"))
            && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("public IP: " + activity.getPreferences(Context.MODE_PRIVATE).getString("publicip", "not known"))
        println("Android version on the server: " + activity.apiVersion)
        printTexts(activity.window.decorView)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream("target/landing.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/landing.png")
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("shows: " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
