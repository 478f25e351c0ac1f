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
import kotlinx.android.synthetic.main.activity_modify_pwd.mEtPwd as mEtNewPwd
import kotlinx.android.synthetic.main.activity_modify_pwd.mEtPwd2
import kotlinx.android.synthetic.main.activity_modify_pwd.mTvCode as mTvResetCode
import kotlinx.android.synthetic.main.activity_modify_pwd.mTvPhone
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class AuthActivitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() = AccountServer.start(URL(app.getString(R.string.base_url)).port)

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** Runs the main looper until [done]: the server answers on another thread. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun assertToast(id: Int) = assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast())

    private fun LoginActivity.submit(phone: String, second: String) {
        mEtPhone.setText(phone)
        mEtPwd.setText(second)
        mBtnLogin.performClick()
    }

    /** Taps [button] and returns the code as the SMS brings it. */
    private fun code(button: TextView, key: String): String {
        button.performClick()
        waitFor { !button.isEnabled }
        return AccountServer.codes.getValue(key)
    }

    private fun LoginActivity.loginByCode(phone: String): String {
        mEtPhone.setText(phone)
        submit(phone, code(mTvCode, "login:$phone"))
        waitFor { isFinishing }
        return shadowOf(this).nextStartedActivity.component!!.className
    }

    @Test
    fun opensInCodeModeAndSwitches() {
        app.getSharedPreferences("account", 0).edit().putString("phone", "13800000001").commit()
        val activity = login()
        assertEquals("13800000001", activity.mEtPhone.text.toString())
        activity.mEtPwd.setText("12345678")
        assertEquals("123456", activity.mEtPwd.text.toString())
        assertEquals(View.VISIBLE, activity.mTvCode.visibility)
        assertEquals(app.getString(2131689780), activity.mBtnLogin.text)
        activity.mEtPhone.setText("139")
        activity.mTvChange.performClick()
        assertEquals("13800000001", activity.mEtPhone.text.toString())
        assertEquals("", activity.mEtPwd.text.toString())
        assertEquals(app.getString(2131689774), activity.mEtPwd.hint)
        assertEquals(View.GONE, activity.mTvCode.visibility)
        assertEquals(app.getString(2131689782), activity.mBtnLogin.text)
        assertEquals(app.getString(2131689770), activity.mTvChange.text)
        activity.mTvChange.performClick()
        assertEquals(app.getString(2131689773), activity.mEtPwd.hint)
        assertEquals(app.getString(2131689771), activity.mTvChange.text)
    }

    @Test
    fun codeButtonChecksPhoneThenCountsDown() {
        val activity = login()
        activity.mTvCode.performClick()
        assertToast(2131689776)
        activity.mEtPhone.setText("23800000003")
        activity.mTvCode.performClick()
        assertToast(2131689779)
        activity.mEtPhone.setText("13800000003")
        // The countdown runs on a virtual clock: Rx reads the wall clock, not the looper's.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            activity.mTvCode.performClick()
            waitFor { clock.triggerActions(); !activity.mTvCode.isEnabled }
            assertEquals("60s", activity.mTvCode.text)
            assertEquals(app.getColor(2131034155), activity.mTvCode.currentTextColor)
            clock.advanceTimeBy(60, SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            RxJavaPlugins.reset()
        }
        assertTrue(activity.mTvCode.isEnabled)
        assertEquals(app.getString(2131689772), activity.mTvCode.text)
        assertEquals(app.getColor(2131034147), activity.mTvCode.currentTextColor)
    }

    @Test
    fun loginChecksFieldsThenCode() {
        val activity = login()
        activity.submit("13800000005", "")
        assertToast(2131689778)
        activity.submit("13800", "123456")
        assertToast(2131689776)
        activity.submit("23800000005", "123456")
        assertToast(2131689779)
        activity.submit("13800000005", "123456")
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong or expired code" }
        assertFalse(activity.isFinishing)
        assertEquals(SetPwdActivity::class.java.name, activity.loginByCode("13800000005"))
    }

    @Test
    fun changedPasswordLogsIn() {
        login().loginByCode("13800000006")
        val modify = Robolectric.buildActivity(ModifyPwdActivity::class.java).setup().get()
        assertEquals("13800000006", modify.mTvPhone.text.toString())
        modify.mBtnDone.performClick()
        assertToast(2131689799)
        modify.mEtCode.setText("1")
        modify.mEtNewPwd.setText("12345 ")
        modify.mEtPwd2.setText("123456")
        modify.mBtnDone.performClick()
        assertToast(2131689793)
        modify.mEtNewPwd.setText("654321")
        modify.mBtnDone.performClick()
        assertToast(2131689795)
        modify.mEtCode.setText(code(modify.mTvResetCode, "reset:13800000006"))
        modify.mEtNewPwd.setText(" secret1 ")
        modify.mEtPwd2.setText("secret1")
        modify.mBtnDone.performClick()
        waitFor { modify.isFinishing }

        val activity = login()
        activity.mTvChange.performClick()
        activity.submit("13800000006", "secret2")
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong phone number or password" }
        activity.submit("13800000006", "secret1")
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, login().loginByCode("13800000006"))
    }
}
