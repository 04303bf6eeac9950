package com.kg.k9win

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import com.kg.k9win.stubs.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    /**
     * english() runs before any screen is built so every message compares against English; the
     * idle lets the screen's posted setup finish.
     */
    private fun readyRegister(): RegisterActivity {
        english()
        val login = readyLogin()
        login.findViewById<Button>(R.id.btnRegister).performClick()
        val register = Robolectric.buildActivity(RegisterActivity::class.java, nextStarted(login)).setup().get()
        shadowOf(register.mainLooper).idle()
        return register
    }

    private fun RegisterActivity.submit(phone: String, password: String = "secret12", account: String = "") {
        passSeconds(2)
        findViewById<EditText>(R.id.txtPhoneNum).setText(phone)
        findViewById<EditText>(R.id.txtpwd).setText(password)
        findViewById<EditText>(R.id.txtaccname).setText(account)
        findViewById<View>(R.id.btnRegisterProgress).performClick()
    }

    @Test
    fun registersByPhoneOrInOneClickAndOpensTheMainScreen() {
        val byPhone = readyRegister()
        byPhone.submit("9800000001")
        // A second tap right after the first; after about half a second of looper runs (25 × 20
        // ms) no dialog may have appeared.
        byPhone.findViewById<View>(R.id.btnRegisterProgress).performClick()
        val main = nextStarted(byPhone)
        repeat(25) { shadowOf(byPhone.mainLooper).idle(); Thread.sleep(20) }
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The username in the token is the phone with 977 in front: 9800000001 gives
        // 9779800000001.
        assertEquals("9779800000001", StandIn.readToken(main.getStringExtra("keys")!!).split("**")[1])
        assertEquals("NPR", main.getStringExtra("currency"))

        val oneClick = readyRegister()
        oneClick.findViewById<RadioButton>(R.id.radioOneClick).isChecked = true
        // In one-click mode the password is left empty; the token's username is 8 lowercase
        // letters and its password 8 lowercase letters or digits.
        oneClick.submit("9800000002", password = "")
        val token = StandIn.readToken(nextStarted(oneClick).getStringExtra("keys")!!).split("**")
        assertTrue(token[1].matches(Regex("[a-z]{8}")))
        assertTrue(token[2].matches(Regex("[a-z0-9]{8}")))
    }

    @Test
    fun validationAndTheServersAnswersShowTheirMessages() {
        val register = readyRegister()
        // 8800000003 and the 8-digit 98000003 both fail the phone check, and "abc" fails the
        // password check.
        register.submit("8800000003")
        assertEquals("Invalid phone number", dialogText(R.id.tvContent))
        register.submit("98000003")
        assertEquals("Invalid phone number", dialogText(R.id.tvContent))
        register.submit("9800000003", password = "abc")
        assertEquals(register.getString(R.string.please_enter_data_password), dialogText(R.id.tvContent))

        StandIn.answer("signup_submitter", mapOf("useracc" to "player02", "passwd" to "x", "currency" to "26", "tel" to "9800000004"))
        register.submit("9800000004")
        waitUntil { dialogText(R.id.tvContent) == "Phone number has been used" }

        register.findViewById<RadioButton>(R.id.radioNormal).isChecked = true
        register.submit("9800000005", account = "abc")
        assertEquals(register.getString(R.string.please_enter_data_username), dialogText(R.id.tvContent))
        register.submit("9800000005", account = "player02")
        waitUntil { dialogText(R.id.tvContent) == "Username has been used" }
    }

    @Test
    fun backReturnsToTheLoginScreen() {
        val register = readyRegister()
        // Back opens LoginActivity and finishes this screen.
        register.findViewById<Button>(R.id.btnBack).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(register).nextStartedActivity.component!!.className)
        assertTrue(register.isFinishing)
    }
}
