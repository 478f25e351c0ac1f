/*
 * Context helpers that start an activity or show a short toast, and a Flowable helper that
 * subscribes on the IO scheduler and delivers on the main thread, as AuthPresenter.request uses.
 */
package com.bravivik.app.core.ext

import android.content.Context
import android.content.Intent
import android.widget.Toast
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun Context.launchActivity(activity: Class<*>) = startActivity(Intent(this, activity))

fun Context.showToastRes(resId: Int) = Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()

fun Context.showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun <T> Flowable<T>.rxSchedulersIo(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
