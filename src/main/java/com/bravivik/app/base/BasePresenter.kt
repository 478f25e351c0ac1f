/*
 * Holds the view until detachView, which also disposes every subscription in disposables so no
 * reply reaches a destroyed screen.
 */
package com.bravivik.app.base

import io.reactivex.disposables.CompositeDisposable

open class BasePresenter<V> {
    protected var view: V? = null
        private set
    protected val disposables = CompositeDisposable()

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
        disposables.clear()
    }
}
