package com.bravivik.app.base

import io.reactivex.disposables.CompositeDisposable

open class BasePresenter<V> {
    protected var view: V? = null
        private set
    protected val disposables = CompositeDisposable()

    fun attachView(view: V) {
        this.view = view
    }

    /** Drops the view and cancels the work that would call it. */
    fun detachView() {
        view = null
        disposables.clear()
    }
}
