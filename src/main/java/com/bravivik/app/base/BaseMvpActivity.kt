package com.bravivik.app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bravivik.app.base.view.BaseView
import com.bravivik.app.core.ext.showToast
import com.bravivik.app.di.ActivityComponent

abstract class BaseMvpActivity<V : BaseView, P : BasePresenter<V>> : AppCompatActivity(), BaseView {
    lateinit var presenter: P

    val activityComponent by lazy { ActivityComponent(this) }

    abstract fun getLayoutId(): Int

    /** Sets [presenter], as a rule through [activityComponent]. */
    abstract fun attachPresenter()

    abstract fun setupViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        attachPresenter()
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
        setupViews()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun showError(message: String) = showToast(message)
}
