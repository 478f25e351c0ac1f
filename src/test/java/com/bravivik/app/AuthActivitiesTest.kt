package com.bravivik.app

import accountserver.AccountServer
import android.os.Looper
import android.view.View
import android.widget.TextView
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
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.setupActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.net.URL
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class AuthActivitiesTest {
    private val app = RuntimeEnvironment.getApplication().apply {
        AccountServer.start(URL(getString(R.string.base_url)).port)
    }

    /** The countdown's clock: Rx reads the wall clock, not the looper's. */
    private val clock = TestScheduler().also { clock -> RxJavaPlugins.setComputationSchedulerHandler { clock } }

    @After
    fun resetClock() = RxJavaPlugins.reset()

    private fun login() = setupActivity(LoginActivity::class.java)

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

    /** Taps [button]; returns the code as the SMS brings it. */
    private fun code(button: TextView, key: String): String {
        button.performClick()
        waitFor { !button.isEnabled }
        return AccountServer.codes.getValue(key)
    }

    private fun LoginActivity.next(): String {
        waitFor { isFinishing }
        return shadowOf(this).nextStartedActivity.component!!.className
    }

    @Test
    fun opensInCodeModeAndSwitches() {
        app.getSharedPreferences("account", 0).edit().putString("phone", "13800000001").commit()
        with(login()) {
            assertEquals("13800000001", mEtPhone.text.toString())
            assertEquals(app.getString(2131689780), mBtnLogin.text)
            mEtPhone.setText("139")
            mTvChange.performClick()
            assertEquals("13800000001", mEtPhone.text.toString())
            assertEquals(app.getString(2131689774), mEtPwd.hint)
            assertEquals(View.GONE, mTvCode.visibility)
            assertEquals(app.getString(2131689770), mTvChange.text)
            mTvChange.performClick()
            assertEquals(app.getString(2131689773), mEtPwd.hint)
            assertEquals(app.getString(2131689771), mTvChange.text)
        }
    }

    @Test
    fun codeCountsDownAndLogsInNewAccount() = with(login()) {
        mEtPhone.setText("23800000003")
        mTvCode.performClick()
        assertToast(2131689779)
        submit("13800000003", "")
        assertToast(2131689778)
        submit("13800", "123456")
        assertToast(2131689776)
        mEtPhone.setText("13800000003")
        val code = code(mTvCode, "login:13800000003")
        assertEquals("60s", mTvCode.text)
        assertEquals(app.getColor(2131034155), mTvCode.currentTextColor)
        clock.advanceTimeBy(60, SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(2131689772), mTvCode.text)
        assertEquals(app.getColor(2131034147), mTvCode.currentTextColor)
        submit("13800000003", "x$code")
        waitFor { getTextOfLatestToast() == "Wrong or expired code" }
        assertFalse(isFinishing)
        submit("13800000003", code)
        assertEquals(SetPwdActivity::class.java.name, next())
    }

    @Test
    fun changedPasswordLogsIn() {
        with(login()) {
            mEtPhone.setText("13800000006")
            submit("13800000006", code(mTvCode, "login:13800000006"))
            next()
        }
        with(setupActivity(ModifyPwdActivity::class.java)) {
            assertEquals("13800000006", mTvPhone.text.toString())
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
            mEtCode.setText(code(mTvCode, "reset:13800000006"))
            mEtPwd.setText(" secret1 ")
            mEtPwd2.setText("secret1")
            mBtnDone.performClick()
            waitFor { isFinishing }
        }
        with(login()) {
            mTvChange.performClick()
            submit("13800000006", "secret2")
            waitFor { getTextOfLatestToast() == "Wrong phone number or password" }
            submit("13800000006", "secret1")
            assertEquals(MainActivity::class.java.name, next())
        }
        with(login()) {
            submit("13800000006", code(mTvCode, "login:13800000006"))
            assertEquals(MainActivity::class.java.name, next())
        }
    }
}
