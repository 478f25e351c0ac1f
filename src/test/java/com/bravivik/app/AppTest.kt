/*
 * Robolectric tests that drive the login, password-change and front-photo screens against
 * AccountServer, started in-process on the base_url port. Replies come on IO threads, so waitFor
 * polls; a TestScheduler replaces Rx's computation scheduler, so the countdown moves only when a
 * test advances it. Launch prints the launcher screen's visible text.
 */
package com.bravivik.app

import accountserver.AccountServer
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import com.bravivik.app.ui.edit.TakePhotoFrontActivity
import com.bravivik.app.ui.login.LoginActivity
import com.bravivik.app.ui.login.ModifyPwdActivity
import com.bravivik.app.ui.login.SetPwdActivity
import com.bravivik.app.ui.main.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_modify_pwd.mBtnDone
import kotlinx.android.synthetic.main.activity_modify_pwd.mEtCode
import kotlinx.android.synthetic.main.activity_modify_pwd.mEtPwd2
import kotlinx.android.synthetic.main.activity_modify_pwd.mTvPhone
import kotlinx.android.synthetic.main.activity_take_photo.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Robolectric.setupActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * start is synchronized and keeps a server already running, so calling it for each test
     * instance binds the port once.
     */
    private val app = RuntimeEnvironment.getApplication().apply {
        AccountServer.start(URL(getString(R.string.base_url)).port)
    }

    /** The countdown's clock: Rx reads the wall clock, not the looper's. */
    private val clock = TestScheduler().also { clock -> RxJavaPlugins.setComputationSchedulerHandler { clock } }

    /**
     * Drops the scheduler handler after each test; the next instance installs its own clock.
     */
    @After
    fun resetClock() = RxJavaPlugins.reset()

    private fun login() = setupActivity(LoginActivity::class.java)

    /**
     * Up to 501 rounds of 10 ms: the sleep lets replies arrive, triggerActions runs clock tasks
     * already due without moving time, and idle runs main-looper messages such as observeOn
     * deliveries; the final assert fails after about five seconds.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0..500) if (!done()) {
            Thread.sleep(10)
            clock.triggerActions()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    private fun assertToast(id: Int) = assertEquals(app.getString(id), getTextOfLatestToast())

    private fun LoginActivity.submit(phone: String, second: String) {
        mEtPhone.setText(phone)
        mEtPwd.setText(second)
        mBtnLogin.performClick()
    }

    /**
     * The test takes a disabled button as the sign the code was sent; getValue throws if the
     * server holds no code under key.
     */
    private fun code(button: TextView, key: String): String {
        button.performClick()
        waitFor { !button.isEnabled }
        return AccountServer.codes.getValue(key)
    }

    private fun LoginActivity.next(): String {
        waitFor { isFinishing }
        return shadowOf(this).nextStartedActivity.component!!.className
    }

    /**
     * The phone must be in the field before the code button is clicked, since the server keys the
     * code by it.
     */
    private fun LoginActivity.loginByCode(phone: String): String {
        mEtPhone.setText(phone)
        submit(phone, code(mTvCode, "login:$phone"))
        return next()
    }

    @Test
    fun opensInCodeModeWithSavedPhone() {
        // commit writes synchronously, so the phone is stored before the activity reads it.
        app.getSharedPreferences("account", 0).edit().putString("phone", "13800000001").commit()
        with(login()) {
            assertEquals("13800000001", mEtPhone.text.toString())
            assertEquals(app.getString(2131689773), mEtPwd.hint)
            assertEquals(app.getString(2131689780), mBtnLogin.text)
            assertEquals(app.getString(2131689771), mTvChange.text)
        }
    }

    @Test
    fun switchesModeAndBack() = with(login()) {
        mEtPhone.setText("139")
        mEtPwd.setText("1")
        // Switching mode clears both fields and hides the code button; switching back restores the
        // first hint.
        mTvChange.performClick()
        assertEquals("", mEtPhone.text.toString() + mEtPwd.text)
        assertEquals(app.getString(2131689774), mEtPwd.hint)
        assertEquals(View.GONE, mTvCode.visibility)
        assertEquals(app.getString(2131689770), mTvChange.text)
        mTvChange.performClick()
        assertEquals(app.getString(2131689773), mEtPwd.hint)
    }

    @Test
    fun codeButtonChecksPhoneAndCountsDown() = with(login()) {
        // An empty phone and one with a different first digit are each refused with their own
        // toast.
        mTvCode.performClick()
        assertToast(2131689776)
        mEtPhone.setText("23800000003")
        mTvCode.performClick()
        assertToast(2131689779)
        mEtPhone.setText("13800000003")
        code(mTvCode, "login:13800000003")
        // triggerActions already ran tick 0, which sits at time zero, so "60s" shows at once.
        assertEquals("60s", mTvCode.text)
        assertEquals(app.getColor(2131034155), mTvCode.currentTextColor)
        // Sixty seconds fire ticks 1 to 60; tick 60 re-enables the button, and idle delivers those
        // main-thread updates.
        clock.advanceTimeBy(60, SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(2131689772), mTvCode.text)
        assertEquals(app.getColor(2131034147), mTvCode.currentTextColor)
    }

    @Test
    fun newAccountLogsInByCode() = with(login()) {
        // An empty code and a five-digit phone are refused with toasts; the wrong code "1" gets
        // the server's message and the screen stays.
        submit("13800000004", "")
        assertToast(2131689778)
        submit("13800", "123456")
        assertToast(2131689776)
        submit("13800000004", "1")
        waitFor { getTextOfLatestToast() == "Wrong or expired code" }
        assertFalse(isFinishing)
        // A new account has no password, so a right code leads to SetPwdActivity.
        assertEquals(SetPwdActivity::class.java.name, loginByCode("13800000004"))
    }

    @Test
    fun changedPasswordLogsIn() {
        val phone = "13800000006"
        login().loginByCode(phone)
        with(setupActivity(ModifyPwdActivity::class.java)) {
            assertEquals(phone, mTvPhone.text.toString())
            // Three bad forms, each refused with its own toast before a real code is asked for.
            mBtnDone.performClick()
            assertToast(2131689799)
            mEtCode.setText("1")
            mEtPwd.setText("12345 ")
            mEtPwd2.setText("123456")
            mBtnDone.performClick()
            assertToast(2131689793)
            mEtPwd.setText("1234567")
            mBtnDone.performClick()
            assertToast(2131689795)
            mEtCode.setText(code(mTvCode, "reset:$phone"))
            // The later login with "secret1" passes only if these spaces were trimmed, since the
            // server compares passwords exactly.
            mEtPwd.setText(" secret1 ")
            mEtPwd2.setText("secret1")
            mBtnDone.performClick()
            waitFor { isFinishing }
        }
        with(login()) {
            mTvChange.performClick()
            submit(phone, "secret2")
            // A wrong password gets the server's message; the right one leads to MainActivity now
            // that the account has a password.
            waitFor { getTextOfLatestToast() == "Wrong phone number or password" }
            submit(phone, "secret1")
            assertEquals(MainActivity::class.java.name, next())
        }
        assertEquals(MainActivity::class.java.name, login().loginByCode(phone))
    }

    private fun TakePhotoFrontActivity.take() {
        // The use button showing marks the photo as written and the capture callback as run.
        mIvTake.performClick()
        assertEquals(View.VISIBLE, mProgress.visibility)
        waitFor { mIvUse.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, mIvPreview.visibility)
    }

    @Test
    fun takesRetakesAndUsesFrontPhoto() {
        with(setupActivity(TakePhotoFrontActivity::class.java)) {
            assertNull(supportActionBar)
            assertSame(CameraSelector.DEFAULT_FRONT_CAMERA, ProcessCameraProvider.getInstance(this).get().selector)
            take()
            // X after a shot hides the preview so another can be taken.
            mIvX.performClick()
            assertEquals(View.GONE, mIvPreview.visibility)
            take()
            mIvUse.performClick()
            // Use returns OK with an intent whose data path names a non-empty photo file.
            assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
            assertTrue(File(shadowOf(this).resultIntent.data!!.path!!).length() > 0)
        }
        with(setupActivity(TakePhotoFrontActivity::class.java)) {
            // Turning filesDir into a plain file makes writing under it fail; the screen must
            // return to the take button without progress, and X then closes it.
            filesDir.run { deleteRecursively(); createNewFile() }
            mIvTake.performClick()
            waitFor { mIvTake.visibility == View.VISIBLE && mProgress.visibility == View.GONE }
            mIvX.performClick()
            assertTrue(isFinishing)
        }
    }
}

/** The start: `mvn -q test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        // Resolves the package's launcher activity, builds it through setup, and prints its
        // visible views.
        val app = RuntimeEnvironment.getApplication()
        AccountServer.start(URL(app.getString(R.string.base_url)).port)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        show(Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get().window.decorView)
    }

    /**
     * Skips invisible views and their children; a TextView prints its class name, text and any
     * hint in parentheses.
     */
    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("${view.javaClass.simpleName}: ${view.text}" + (view.hint?.let { " ($it)" } ?: ""))
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
