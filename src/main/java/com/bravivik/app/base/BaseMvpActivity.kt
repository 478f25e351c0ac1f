/*
 * Base screen for the MVP pairing: onCreate sets the layout, has the subclass inject its
 * presenter, attaches itself as that presenter's view, and only then runs setupViews, so views can
 * use a bound presenter. onDestroy detaches first.
 */
package com.bravivik.app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bravivik.app.core.ext.showToast
import com.bravivik.app.di.ActivityComponent

abstract class BaseMvpActivity<V, P : BasePresenter<V>> : AppCompatActivity() {
    lateinit var presenter: P

    val activityComponent by lazy { ActivityComponent(this) }

    abstract fun getLayoutId(): Int

    abstract fun attachPresenter()

    abstract fun setupViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Must assign presenter, or the next line fails on an uninitialized lateinit.
        attachPresenter()
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
        setupViews()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    fun showError(message: String) = showToast(message)
}
